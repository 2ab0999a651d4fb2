/*
 * String-keyed value store that handlers fill and sync senders read.
 */
package com.dalvelia.event;

public interface IResultInfo {
	Object get(String key);

	void put(String key, Object value);
}
