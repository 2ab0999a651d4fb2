/*
 * Builds a button's property-listener JSON, given the icons cache.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.icons.IIconsCache;

import org.json.JSONObject;

public interface IButtonPropertyListener {
	public JSONObject create(IIconsCache iconsCache);
}
