// Stand-in for the Getui push SDK (com.igexin.push.core.c.f): its config store.
package com.igexin.push.core.c;

import java.util.HashMap;
import java.util.Map;

/**
 * The config table of the SDK, one text value per integer key, kept in memory.
 */
public class f {
	private static final f instance = new f();
	private final Map<Integer, String> rows = new HashMap<Integer, String>();

	/** The single config store. */
	public static f a() {
		return instance;
	}

	/** Writes one config row: key to value, replacing any value the key had. */
	public static void a(f store, Object db, int key, String value) {
		synchronized (store.rows) {
			store.rows.put(key, value);
		}
	}

	/** The value stored under key, or null when none is. */
	public String getValue(int key) {
		synchronized (rows) {
			return rows.get(key);
		}
	}
}
