/*
 * Loads the links view around an empty suits list on the JavaFX thread, then adds two suits. It
 * checks that the newest row comes first, that each row shows its suit's name, and that each
 * checkbox is bound both ways to its suit's link state.
 */
package com.lb.ltdrawer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lb.FX;
import com.lb.beans.ObservableArrayList;
import com.lb.fixture.wifi.WiFiFixture;

import java.net.InetSocketAddress;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class LinksControllerTest {
	@Test
	void addsARowPerSuitWithItsLinkSwitch() throws Exception {
		ObservableArrayList<WiFiFixture> suits = new ObservableArrayList<>();
		WiFiFixture first = new WiFiFixture("first", new InetSocketAddress("localhost", 9)), second = new WiFiFixture("second", new InetSocketAddress("localhost", 9));
		FX.run(() -> {
			FXMLLoader loader = new FXMLLoader(LinksController.class.getResource("links.fxml"));
			LinksController controller = new LinksController(suits);
			loader.setController(controller);
			loader.load();
			// The suits are added after load, so their rows must come from list change events
			// rather than from the initial contents.
			suits.add(first);
			suits.add(second);

			VBox rows = (VBox) ((ScrollPane) controller.getRootView()).getContent();
			assertEquals(2, rows.getChildren().size());
			HBox top = (HBox) rows.getChildren().get(0);
			// The suit added second sits at index 0, so new rows go on top.
			assertEquals("second", ((Label) top.lookup(".label")).getText());
			assertEquals("first", ((Label) rows.getChildren().get(1).lookup(".label")).getText());

			CheckBox linkUp = (CheckBox) top.lookup(".check-box");
			// Firing the checkbox toggles it on, and through the binding the suit's link state.
			linkUp.fire();
			assertTrue(second.linkUpProperty().get());
			assertFalse(first.linkUpProperty().get());
			// Clearing the suit's link state also unchecks the bound checkbox.
			second.disableLink();
			assertFalse(linkUp.isSelected());
		});
	}
}
