/*
 * Collects mouse button to handler bindings from extension elements into the map passed to the
 * constructor, nested by renderer and then style. InteractionUiFactory passes its own map here
 * before adding its configured bindings under the style "cfg".
 */
package com.dalvelia.renderer.interaction;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see IOSGIHandler
 */
public class InteractionUiOSGIHandler implements IOSGIHandler<String, List<String>> {

    protected Map<String, Map<String, List<InteractionUiDesc>>> handlers;
    /**
     * Construct the OSGi handler
     * @param handlers the created handlers
     */
    public InteractionUiOSGIHandler(Map<String, Map<String, List<InteractionUiDesc>>> handlers) {
        this.handlers = handlers;
    }
    /**
     * @see IOSGIHandler#createRuntime(OSGIAccess)
     */
    @Override
    public List<String> createRuntime(OSGIAccess access) {
        String ren = access.getAttribute("renderer");
        // Both map levels are created on first use, so later elements for the same renderer and
        // style add to existing entries.
        Map<String, List<InteractionUiDesc>> styles = this.handlers.get(ren);
        if (styles == null) {
            this.handlers.put(ren, styles = new HashMap<String, List<InteractionUiDesc>>());
        }
        String style = access.getAttribute("style");
        List<InteractionUiDesc> interactions = styles.get(style);
        if (interactions == null) {
            // Repeated elements with the same renderer and style append to one list rather than
            // replacing it.
            styles.put(style, interactions = new ArrayList<InteractionUiDesc>());
        }

        OSGIAccess[] mouses = access.getChildren("mouse");
        for (int i = 0; i < mouses.length; ++i) {
            OSGIAccess mouse = mouses[i];
            // Each "mouse" child adds one button/handler pair, kept in element order.
            interactions.add(new InteractionUiDesc(mouse.getAttribute("button"), mouse.getAttribute("handler")));
        }

        return null;
    }
    /**
     * @see IOSGIHandler#getKey(OSGIAccess)
     */
    @Override
    public String getKey(OSGIAccess access) {
        return null;
    }
}
