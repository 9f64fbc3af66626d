package com.welnonex.logic.infrastructure.stats;

import java.util.HashMap;

/**
 * Parameters of a statistics event, every value kept as a string.
 */
public class StatsParams extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitives are stored as their text, e.g. put(key, 42) stores "42" and put(key, true) stores
	 * "true".
	 */
	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	public void put(String key, boolean value) {
		put(key, String.valueOf(value));
	}
}
