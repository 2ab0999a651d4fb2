/*
 * Read-only view of a configuration tree: string lookup, existence checks, sub-nodes by key, and
 * the child nodes together with their own keys.
 */
package com.dalvelia.config;

import java.util.Iterator;

public interface IConfig {
	String getString(String key);

	boolean hasKey(String key);

	IConfig getConfig(String key);

	Iterator<? extends IConfig> getChildren();

	String getKey();
}
