/*
 * Places a line at timestamp times the timeline's scale and turns drags back into a timestamp.
 * bindTo must run before any drag, because the drag handler reads the timeline it sets.
 */
package com.lb.ltdrawer.audio;

import com.lb.scene.timeline.Timeline;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.shape.Line;

/**
 * A vertical marker at a timestamp of a timeline; dragging it moves the timestamp.
 */
public class LineMarkerController {
	@FXML
	private Line line;
	/** In microseconds. */
	private DoubleProperty timestamp = new SimpleDoubleProperty(0);
	private Timeline timeline;

	public DoubleProperty timestampProperty() {
		return timestamp;
	}

	public void bindTo(Timeline timeline) {
		this.timeline = timeline;
		line.layoutXProperty().bind(timestamp.multiply(timeline.scaleProperty()));
	}

	@FXML
	private void initialize() {
		// Parent x over pixels per microsecond gives microseconds, so x 50 at scale 0.0001 gives
		// 500000, and any point left of zero is clamped to 0.
		line.setOnMouseDragged(e -> timestamp.set(Math.max(0, line.localToParent(e.getX(), e.getY()).getX() / timeline.scaleProperty().get())));
	}
}
