/*
 * Builds a project-tree entry for a Wi-Fi channel controller, with an editable name and two
 * children: a combo box that links the controller to one channel and a label that binds a script
 * file. The combo offers the channels in links and greys out those held in linksGroup, so a
 * channel taken by one entry is shown as unavailable. Selecting a channel moves it in linksGroup
 * and pushes it to the controller, whose channel listener keeps the selection in step. Renaming
 * swaps the tree item's text for a text field that writes back to the controller's name property.
 */
package com.lb.ltdrawer.project;

import com.lb.fixture.wifi.WiFiChannel;
import com.lb.ltdrawer.WiFiChannelController;

import java.io.File;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.util.Callback;

public class WiFiChannelTreeItem<V extends WiFiChannel, T extends WiFiChannelController<V>>
		extends ProjectTreeItem {
	/**
	 * Loaded once and shared by every instance.
	 */
	public static Image imageSignal = new Image("signal.png");
	public static Image imageFolder = new Image("folder.png");
	/**
	 * links supplies the combo's choices; linksGroup holds channels already linked, which the
	 * popup cells disable and dim.
	 */
	private SimpleListProperty<V> links;
	private SimpleListProperty<V> linksGroup;
	private T controller;
	private ComboBox<V> linkSelector;
	private TextField textFieldName;

	public WiFiChannelTreeItem(String name, Node graphic, T controller) {
		super(name, graphic);
		this.controller=controller;
		links=new SimpleListProperty<V>(FXCollections.observableArrayList());
		linksGroup=new SimpleListProperty<V>(FXCollections.observableArrayList());

		// The link selector is always the first child and the file selector the second.
		getChildren().add(new TreeItem<String>("", createLinkSelectorNode()));
		getChildren().add(new TreeItem<String>("", createFileSelectorItem()));
		this.controller.nameProperty().set(name);
		// Keeps the tree label and the edit field in step with name changes made through the
		// controller.
		this.controller.nameProperty().addListener((observable,oldValue,newValue)->{
			setValue(newValue);
			textFieldName.setText(newValue);
		});

		// Enter and loss of focus commit the typed name; Escape restores the controller's name. In
		// every case setGraphic(null) leaves edit mode.
		textFieldName=new TextField(name);
		textFieldName.setOnAction(event->{
			String newName=textFieldName.getText();
			setGraphic(null);
			setValue(newName);
			controller.nameProperty().set(newName);		});
		textFieldName.setOnKeyReleased(event->{
			if (event.getCode()==KeyCode.ESCAPE) {
				textFieldName.setText(controller.nameProperty().get());
				setGraphic(null);
				setValue(controller.nameProperty().get());
			}		});
		textFieldName.focusedProperty().addListener((observable, oldValue, newValue)->{
			if (!newValue) {
				String newName=textFieldName.getText();
				setGraphic(null);
				setValue(newName);
				controller.nameProperty().set(newName);			}		});

		MenuItem menuRename=new MenuItem("Rename");
		// Clearing the value and showing the field as the graphic puts the item into edit mode;
		// the field's handlers take it out again.
		menuRename.setOnAction(event->{
			setValue("");
			setGraphic(textFieldName);
			textFieldName.selectAll();
			textFieldName.requestFocus();
		});
		addContextMenuItem(menuRename);
	}

	public ListProperty<V> linksProperty() {
		return links;
	}

	public ListProperty<V> linksGroupProperty() {
		return linksGroup;
	}

	public T getController() {
		return controller;
	}

	@Override
	public void onKeyPressed(KeyCode keyCode) {
		super.onKeyPressed(keyCode);
		if (keyCode==KeyCode.ENTER) {
			setValue("");
			setGraphic(textFieldName);
			textFieldName.selectAll();
			Platform.runLater(()->textFieldName.requestFocus());
		}
	}

	private Node createLinkSelectorNode() {
		linkSelector=new ComboBox<V>();
		// One factory serves both the popup rows and the button cell; the button cell is built
		// with a null ListView.
		Callback<ListView<V>, ListCell<V>> cellFactory = (lv) -> new ListCell<V>() {
			{
				// Each cell re-renders when linksGroup changes, so its disabled state follows
				// links made elsewhere.
				linksGroup.addListener((InvalidationListener) observable -> updateItem(getItem(), isEmpty()));
			}
			@Override
			public void updateItem(V link, boolean empty) {
		        super.updateItem(link, empty);
				if (empty || link==null) {
					textProperty().unbind();
					setText("Not connected");
					setDisable(false);
					setOpacity(1);
				}
				else {
					textProperty().bind(link.getFixture().nameProperty());
					// Only popup rows are disabled or dimmed; the button cell always shows the
					// current link at full opacity.
					if (lv!=null) {
						setDisable(linksGroup.contains(link));
						setOpacity(linksGroup.contains(link) ? 0.5 : 1.0);
					}
				}
				setFont(Font.font(12));
	        }
		};
		linkSelector.setButtonCell(cellFactory.call(null));
		linkSelector.setCellFactory(cellFactory);
		linkSelector.setItems(links);
		linkSelector.getSelectionModel().selectFirst();
		// Frees the previously linked channel in linksGroup, stores the new selection in the
		// controller, and claims it; choosing nothing leaves the group without this entry.
		linkSelector.setOnAction((event) ->{
			V channel=controller.channelProperty().get();
			if (channel!=null)
				linksGroup.remove(channel);
			V newVal=linkSelector.getSelectionModel().getSelectedItem();
			controller.channelProperty().set(newVal);
			if (newVal!=null)
				linksGroup.add(newVal);
		});
		// Keeps the combo in line with channel changes made directly on the controller, and
		// releases the old channel from linksGroup.
		controller.channelProperty().addListener((observable, oldValue, newValue)->{
			if (oldValue!=null)
				linksGroup.remove(oldValue);
			linkSelector.getSelectionModel().select(newValue);
		});

		ImageView image=new ImageView(imageSignal);
		image.setFitHeight(15);
		image.setPreserveRatio(true);
		HBox hbox=new HBox();
		hbox.getChildren().add(image);
		hbox.getChildren().add(linkSelector);
		hbox.setSpacing(3);
		hbox.setAlignment(Pos.CENTER_LEFT);
		return hbox;
	}

	protected Node createFileSelectorItem() {
		// The label starts from the controller's current file and then tracks its changes.
		File scriptFile=getController().fileProperty().get();
		Label fileNameLabel=new Label();
		if (scriptFile==null)
			fileNameLabel.setText("Double-click to bind");
		else
			fileNameLabel.setText(scriptFile.getName());
		getController().fileProperty().addListener((observable,oldValue,newValue)->{
			if (newValue==null)
				fileNameLabel.setText("Double-click to bind");
			else
				fileNameLabel.setText(newValue.getName());
		});
		// A primary-button double click on either the label or the folder icon opens the
		// controller's file dialog.
		EventHandler<MouseEvent> openFileHandler=evt->{
			if (evt.getButton().equals(MouseButton.PRIMARY) && evt.getClickCount()==2)
				getController().showOpenFileDialog(fileNameLabel.getScene().getWindow());};
		fileNameLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, openFileHandler);
		ImageView image=new ImageView(imageFolder);
		image.setFitHeight(15);
		image.setPreserveRatio(true);
		image.addEventHandler(MouseEvent.MOUSE_CLICKED, openFileHandler);
		HBox hbox=new HBox();
		hbox.getChildren().add(image);
		hbox.getChildren().add(fileNameLabel);
		hbox.setSpacing(3);
		hbox.setAlignment(Pos.CENTER_LEFT);
		return hbox;
	}
}
