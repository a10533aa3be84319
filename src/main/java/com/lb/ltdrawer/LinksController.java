/*
 * Builds a vertical list of per-fixture link views that grows as WiFi fixtures are added to a
 * shared observable list. FXMLLoader injects rootView and linksList, then calls initialize, which
 * registers the listener that loads one link.fxml view for each added fixture.
 */
package com.lb.ltdrawer;

import com.lb.beans.ObservableArrayList;
import com.lb.fixture.wifi.WiFiFixture;

import java.io.IOException;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class LinksController {

	@FXML
	private Region rootView;
	
	@FXML
	private VBox linksList;
	
	private ObservableArrayList<WiFiFixture> suits;
	
	public LinksController(ObservableArrayList<WiFiFixture> suits) {
		this.suits = suits;
	}
	
	public Region getRootView() {
		return rootView;
	}

	@FXML
	private void initialize() {
		suits.addListener(new SuitsListListener());
	}
	

	class SuitsListListener implements ListChangeListener<WiFiFixture> {

		@Override
		public void onChanged(Change<? extends WiFiFixture> c) {
			while (c.next()) {
				// Reorderings and element updates add no fixtures, so they are skipped; other
				// changes are handled only through their added sublist, which is empty for pure
				// removals.
				if (c.wasPermutated() || c.wasUpdated()) {
					continue;
				}
				else {
					for (WiFiFixture suit : c.getAddedSubList()) {
						try {
							FXMLLoader loader = new FXMLLoader(getClass().getResource("link.fxml"));
							loader.setController(new LinkController(suit));
							// Each new view is inserted at index 0, so the most recently added
							// fixture appears at the top; a load failure is printed and the
							// remaining fixtures are still processed.
							linksList.getChildren().add(0, loader.load());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
