/*
 * Holds the state of one project channel as observable properties, so views can bind to its name,
 * the chosen suit channel and the script file. The dialog method only ever writes the file
 * property.
 */
package com.lb.ltdrawer;

import com.lb.fixture.wifi.WiFiChannel;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * A channel of the project: its name, the suit channel it is linked to and its script file.
 */
public class WiFiChannelController<V extends WiFiChannel> {
	private StringProperty name = new SimpleStringProperty();
	private ObjectProperty<V> channel = new SimpleObjectProperty<>();
	private ObjectProperty<File> file = new SimpleObjectProperty<>();

	public StringProperty nameProperty() {
		return name;
	}

	public ObjectProperty<V> channelProperty() {
		return channel;
	}

	public ObjectProperty<File> fileProperty() {
		return file;
	}

	public void showOpenFileDialog(Window owner) {
		FileChooser fc = new FileChooser();
		fc.setTitle("Open script file");
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Script", "*.csv"));
		// The call blocks until the dialog closes and returns null on cancel, which leaves the
		// current file as it was.
		File f = fc.showOpenDialog(owner);
		if (f != null)
			file.set(f);
	}
}
