/*
 * Exposes a JSONObject as an IConfig. Every keyed lookup goes through resolve, which walks a
 * dotted key one segment at a time, so "a.b" reads member b of member a.
 */
package com.dalvelia.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * A configuration node backed by a JSON object; dotted keys walk nested objects.
 */
public class JSONConfig implements IConfig {
	protected String key;
	protected JSONObject json;

	public JSONConfig(String key, JSONObject json) {
		this.key = key;
		this.json = json;
	}

	protected Object resolve(String key) {
		Object node = json;
		for (String part : key.split("\\.")) {
			// A segment that follows a scalar or a missing member gives null instead of throwing.
			if (!(node instanceof JSONObject)) return null;
			node = ((JSONObject) node).opt(part);
		}
		return node;
	}

	public String getString(String key) {
		Object val = resolve(key);
		// JSON null counts as absent; numbers and booleans come back through toString, so 5 gives
		// "5".
		return val == null || val == JSONObject.NULL ? null : val.toString();
	}

	public boolean hasKey(String key) {
		// True for a member holding JSON null, because resolve returns JSONObject.NULL rather than
		// null, even though getString gives null for it.
		return resolve(key) != null;
	}

	public IConfig getConfig(String key) {
		Object val = resolve(key);
		// The child's key is the last segment, so getConfig("a.b") has key "b"; a value that is
		// not an object gives null.
		return val instanceof JSONObject ? new JSONConfig(key.substring(key.lastIndexOf('.') + 1), (JSONObject) val) : null;
	}

	public Iterator<? extends IConfig> getChildren() {
		List<IConfig> children = new ArrayList<IConfig>();
		for (String name : json.keySet()) {
			// Only members holding objects become children; scalars and arrays are skipped, and
			// the order follows keySet.
			if (json.get(name) instanceof JSONObject) {
				children.add(new JSONConfig(name, json.getJSONObject(name)));
			}
		}
		return children.iterator();
	}

	public String getKey() {
		return key;
	}
}
