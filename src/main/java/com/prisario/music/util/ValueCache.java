/*
 * Holds values in one static map, guarded by the class lock so that put and get from different
 * threads never interleave.
 */
package com.prisario.music.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values kept across fragment instances for the life of the process, such as scroll
 * positions and a selection being restored.
 */
public class ValueCache {

	private static final Map<String, Object> values = new HashMap<String, Object>();

	public static synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * With remove set, the value is taken out, so it is read back only once.
	 */
	public static synchronized Object get(String key, boolean remove) {
		// A missing key and a stored null both return null.
		return remove ? values.remove(key) : values.get(key);
	}
}
