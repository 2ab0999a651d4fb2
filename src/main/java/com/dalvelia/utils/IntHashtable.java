/*
 * Map from int keys to values in which every operation locks the table object; put returns the
 * previous value or null.
 */
package com.dalvelia.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A table of values by int key.
 */
public class IntHashtable<T> {
	protected final Map<Integer, T> table = new HashMap<Integer, T>();

	public synchronized T get(int key) {
		return table.get(key);
	}

	public synchronized T put(int key, T value) {
		return table.put(key, value);
	}

	public synchronized void clear() {
		table.clear();
	}
}
