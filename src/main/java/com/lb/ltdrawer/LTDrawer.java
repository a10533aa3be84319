/*
 * Starts the JavaFX application and builds its main window. Each launch argument of the form
 * host:port becomes a WiFiFixture in the shared suits list that the links view on the right shows.
 * It also becomes channel 0 of that suit in a links list, and a channel item under the Project
 * root, and every item shares the same links and linksGroup lists. The audio view fills the
 * centre. The toolbar opens and saves an XML project, of which only the audio section is read and
 * written, and drives playback.
 */
package com.lb.ltdrawer;

import com.lb.beans.ObservableArrayList;
import com.lb.fixture.wifi.WiFiFixture;
import com.lb.fixture.wifi.WiFiSmartLEDChannel;
import com.lb.ltdrawer.audio.AudioController;
import com.lb.ltdrawer.project.ProjectTreeItem;
import com.lb.ltdrawer.project.WiFiChannelTreeItem;

import java.io.File;
import java.net.InetSocketAddress;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * The start: each argument host:port is one WiFi suit.
 */
public class LTDrawer extends Application {

	public static void main(String [] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) throws Exception {
		ObservableArrayList<WiFiFixture> suits = new ObservableArrayList<>();
		FXMLLoader linksLoader = new FXMLLoader(getClass().getResource("links.fxml"));
		LinksController linksController = new LinksController(suits);
		linksLoader.setController(linksController);
		// The links view is loaded before any suit exists, and its test shows rows appearing as
		// suits are added later.
		linksLoader.load();

		FXMLLoader audioLoader = new FXMLLoader(AudioController.class.getResource("audio.fxml"));
		// The audio view becomes the BorderPane's centre, and the other regions are set at the
		// end.
		BorderPane root = new BorderPane(audioLoader.load());
		AudioController audio = audioLoader.getController();

		TreeView<String> tree = new TreeView<>(new ProjectTreeItem("Project", null));
		tree.getRoot().setExpanded(true);
		ObservableList<WiFiSmartLEDChannel> links = FXCollections.observableArrayList();
		ObservableList<WiFiSmartLEDChannel> linksGroup = FXCollections.observableArrayList();
		for (String arg : getParameters().getRaw()) {
			// An argument without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric
			// port throws NumberFormatException, so start fails.
			String [] hostPort = arg.split(":");
			// The whole argument, such as localhost:7777, becomes the suit's name.
			WiFiFixture suit = new WiFiFixture(arg, new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
			suits.add(suit);
			// Each suit adds its channel 0 to one shared list, so every channel item can choose
			// any suit.
			links.add(new WiFiSmartLEDChannel(suit, 0));
			WiFiChannelTreeItem<WiFiSmartLEDChannel, WiFiChannelController<WiFiSmartLEDChannel>> item =
					new WiFiChannelTreeItem<>("Channel " + suits.size(), null, new WiFiChannelController<>());
			item.linksProperty().set(links);
			item.linksGroupProperty().set(linksGroup);
			tree.getRoot().getChildren().add(item);
		}
		// The root is a ProjectTreeItem too, so selecting it shows its own, initially empty, menu.
		tree.setOnContextMenuRequested(e -> {
			if (tree.getSelectionModel().getSelectedItem() instanceof ProjectTreeItem item)
				item.getContextMenu().show(tree, e.getScreenX(), e.getScreenY());
		});
		// Keys go to the selected item, and a channel item starts a rename on Enter, as its test
		// shows.
		tree.setOnKeyPressed(e -> {
			if (tree.getSelectionModel().getSelectedItem() instanceof ProjectTreeItem item)
				item.onKeyPressed(e.getCode());
		});

		FileChooser projectChooser = new FileChooser();
		projectChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Project", "*.xml"));
		Button open = new Button("Open project");
		open.setOnAction(e -> {
			File f = projectChooser.showOpenDialog(stage);
			try {
				// A cancelled dialog returns null, and nothing is loaded.
				if (f != null) {
					XMLProject project = new XMLProject(f);
					audio.load(project, project.getElement("audio"));
				}
			} catch (Exception ex) {
				// Parse or load errors are only printed, and the window stays open.
				ex.printStackTrace();
			}
		});
		Button save = new Button("Save project");
		save.setOnAction(e -> {
			File f = projectChooser.showSaveDialog(stage);
			try {
				if (f != null) {
					// A fresh document is built, so the saved file holds only what the audio
					// controller writes.
					XMLProject project = new XMLProject();
					audio.save(project, project.getElement("audio"));
					project.save(f);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		Button play = new Button("Play");
		play.setOnAction(e -> audio.play());
		Button pause = new Button("Pause");
		pause.setOnAction(e -> audio.pause());
		Button rewind = new Button("Rewind");
		rewind.setOnAction(e -> audio.rewind());

		root.setTop(new HBox(4, open, save, play, pause, rewind));
		root.setLeft(tree);
		root.setRight(linksController.getRootView());
		stage.setTitle("LT Drawer");
		stage.setScene(new Scene(root, 1000, 500));
		stage.show();
	}
}
