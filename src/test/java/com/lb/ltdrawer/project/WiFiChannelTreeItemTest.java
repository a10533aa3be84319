/*
 * Exercises a WiFiChannelTreeItem inside a shown TreeView, with a fresh item and controller for
 * each test because JUnit builds a new instance per test method. It checks that choosing a link in
 * the first child's combo box sets the controller's channel and the links group, and the reverse.
 * It checks that Enter or the first context menu item starts a rename that action commits and
 * Escape undoes. It also checks that the second child shows the bound script file's name.
 */
package com.lb.ltdrawer.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lb.FX;
import com.lb.fixture.wifi.WiFiFixture;
import com.lb.fixture.wifi.WiFiSmartLEDChannel;
import com.lb.ltdrawer.WiFiChannelController;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class WiFiChannelTreeItemTest {
	WiFiChannelController<WiFiSmartLEDChannel> controller = new WiFiChannelController<>();
	WiFiChannelTreeItem<WiFiSmartLEDChannel, WiFiChannelController<WiFiSmartLEDChannel>> item;

	WiFiChannelTreeItemTest() throws Exception {
		// The item and its stage must be built on the JavaFX thread, so the constructor runs them
		// through FX.run.
		FX.run(() -> {
			item = new WiFiChannelTreeItem<>("Channel 1", null, controller);
			item.setExpanded(true);
			TreeView<String> tree = new TreeView<>(item);
			Stage stage = new Stage();
			stage.setScene(new Scene(tree, 300, 200));
			stage.show();
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	void choosingALinkSetsTheChannelAndTakesItInTheGroup() throws Exception {
		WiFiSmartLEDChannel a = new WiFiSmartLEDChannel(new WiFiFixture("a", new InetSocketAddress("localhost", 9)), 0);
		WiFiSmartLEDChannel b = new WiFiSmartLEDChannel(new WiFiFixture("b", new InetSocketAddress("localhost", 9)), 0);
		FX.run(() -> {
			item.linksProperty().setAll(a, b);
			// The selector is the second node of the first child's HBox graphic.
			ComboBox<WiFiSmartLEDChannel> selector = (ComboBox<WiFiSmartLEDChannel>) ((HBox) item.getChildren().get(0).getGraphic()).getChildren().get(1);
			selector.getSelectionModel().select(a);
			assertEquals(a, controller.channelProperty().get());
			// The group holds only the current choice, and choosing b below replaces a.
			assertEquals(List.of(a), item.linksGroupProperty());
			// Showing the popup creates the list cells that are looked up below.
			selector.show();
			ListView<?> list = (ListView<?>) ((ComboBoxListViewSkin<?>) selector.getSkin()).getPopupContent();
			selector.getSelectionModel().select(b);
			assertEquals(b, controller.channelProperty().get());
			assertEquals(List.of(b), item.linksGroupProperty());
			for (Node cell : list.lookupAll(".list-cell"))
				assertEquals(((ListCell<?>) cell).getItem() == b, cell.isDisabled());
			// Setting the controller's channel directly updates both the selector and the group.
			controller.channelProperty().set(a);
			assertEquals(a, selector.getValue());
			assertEquals(List.of(a), item.linksGroupProperty());
		});
	}

	@Test
	void renamesByEnterAndCancelsByEscape() throws Exception {
		FX.run(() -> {
			item.onKeyPressed(KeyCode.ENTER);
			TextField field = (TextField) item.getGraphic();
			field.setText("Arms");
			// Firing action commits the text to both the item's value and the controller's name.
			field.fireEvent(new ActionEvent());
			assertEquals("Arms", item.getValue());
			assertEquals("Arms", controller.nameProperty().get());

			// The first context menu item reopens the same text field.
			item.getContextMenu().getItems().get(0).fire();
			assertEquals(field, item.getGraphic());
			field.setText("Legs");
			// Escape on key release removes the field, restores its text to Arms and leaves both
			// names unchanged.
			Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false));
			assertEquals(null, item.getGraphic());
			assertEquals("Arms", item.getValue());
			assertEquals("Arms", field.getText());
			assertEquals("Arms", controller.nameProperty().get());
		});
	}

	@Test
	void showsTheBoundFileName() throws Exception {
		FX.run(() -> {
			Label fileName = (Label) ((HBox) item.getChildren().get(1).getGraphic()).getChildren().get(1);
			// This text shows while no file is bound, and once a file is set only its name is
			// shown, without the path.
			assertEquals("Double-click to bind", fileName.getText());
			controller.fileProperty().set(new File("/tmp/show.csv"));
			assertEquals("show.csv", fileName.getText());
		});
	}
}
