/*
 * Returns enabled and hover icons as strings, by loader, name and extension.
 */
package com.dalvelia.icons;

public interface IIconsCache {
	String getEnabledAsString(ClassLoader loader, String name, String ext);

	String getHoverAsString(ClassLoader loader, String name, String ext);
}
