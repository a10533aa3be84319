/*
 * Stores elements in a plain ArrayList and lets ModifiableObservableListBase wrap each add, set
 * and remove made through the do methods in change notifications to its listeners.
 */
package com.lb.beans;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ModifiableObservableListBase;

/**
 * An observable list backed by an ArrayList.
 */
public class ObservableArrayList<E> extends ModifiableObservableListBase<E> {
	/**
	 * Listeners hear of changes only when they pass through the do methods.
	 */
	private List<E> list = new ArrayList<>();

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	protected void doAdd(int index, E element) {
		list.add(index, element);
	}

	@Override
	protected E doSet(int index, E element) {
		return list.set(index, element);
	}

	@Override
	protected E doRemove(int index) {
		return list.remove(index);
	}
}
