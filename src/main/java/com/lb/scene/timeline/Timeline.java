package com.lb.scene.timeline;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * Maps time to the x axis of a view.
 */
public class Timeline {
	/** Pixels per microsecond; 100 pixels a second until a track sets it. */
	private DoubleProperty scale = new SimpleDoubleProperty(0.0001);

	/**
	 * Markers bind to this, so setting the scale moves them.
	 */
	public DoubleProperty scaleProperty() {
		return scale;
	}
}
