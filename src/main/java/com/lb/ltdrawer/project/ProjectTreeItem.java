package com.lb.ltdrawer.project;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;

/**
 * An item of the project tree, with its own context menu.
 */
public class ProjectTreeItem extends TreeItem<String> {
	/**
	 * One menu per item, empty until items are added; LTDrawer shows it at the pointer while this
	 * item is selected.
	 */
	private ContextMenu contextMenu = new ContextMenu();

	public ProjectTreeItem(String name, Node graphic) {
		super(name, graphic);
	}

	public ContextMenu getContextMenu() {
		return contextMenu;
	}

	/**
	 * Does nothing here; LTDrawer passes the selected item's key presses to onKeyPressed for
	 * subclasses.
	 */
	public void addContextMenuItem(MenuItem item) {
		contextMenu.getItems().add(item);
	}

	/**
	 * A key pressed while the item is selected.
	 */
	public void onKeyPressed(KeyCode keyCode) {
	}
}
