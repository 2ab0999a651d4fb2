/*
 * Builds the fullscreen button description with the id "fscr" and its enabled and hover icons.
 */
package com.dalvelia.renderer.interaction.fullscreen;

import com.dalvelia.icons.IIconsCache;
import com.dalvelia.renderer.gui.IButtonPropertyListener;

import org.json.JSONObject;

/**
 * Create fullscreen button description
 */
public class FullScreenHandlerPropLi implements IButtonPropertyListener {

    @Override
    public JSONObject create(IIconsCache iconsCache) {
        JSONObject obj = new JSONObject();
        obj.put("id", "fscr");
        // The enabled and hover icons both come from the same SVG resource, loaded through this
        // class's class loader.
        obj.put("icon.enabled", iconsCache.getEnabledAsString(getClass().getClassLoader(), "icons/btnFullScreenOff.svg","png"));
        obj.put("icon.hover", iconsCache.getHoverAsString(getClass().getClassLoader(), "icons/btnFullScreenOff.svg","png"));
        return obj;
    }

}
