package com.lb.ltdrawer;

import com.lb.fixture.wifi.WiFiFixture;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

/**
 * One row of the links view: a suit's name and its link switch.
 */
public class LinkController {
	@FXML
	private Label name;
	@FXML
	private CheckBox linkUp;
	private WiFiFixture suit;

	public LinkController(WiFiFixture suit) {
		this.suit = suit;
	}

	@FXML
	private void initialize() {
		// One-way: the label follows the suit's name.
		name.textProperty().bind(suit.nameProperty());
		// Two-way: ticking the box changes the suit's link, and the suit changing it updates the
		// box.
		linkUp.selectedProperty().bindBidirectional(suit.linkUpProperty());
	}
}
