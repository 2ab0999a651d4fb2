package com.dalvelia.renderer.interaction;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.config.IConfig;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.IDownstream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Load the configred interation uis and associate them with the interaction user iterface factory
 */
public class InteractionUiFactory {

    /**
     * Eager singleton, so extensions and config are read once when the class loads.
     */
    protected static final InteractionUiFactory instance = new InteractionUiFactory();
    /**
     * get the instance
     * @return
     */
    public static InteractionUiFactory getInstance() {
        return instance;
    }

    protected Map<String, Map<String, List<InteractionUiDesc>>> handlers;
    /**
     * @see Object#Object()
     */
    private InteractionUiFactory() {
        this.handlers = new HashMap<String, Map<String, List<InteractionUiDesc>>>();
        // Extensions are loaded before config, so config lists can overwrite extension entries.
        OSGIFactory.<List<String>>handleExtensions(InteractionUiDesc.ExtPt, new InteractionUiOSGIHandler(this.handlers));
        IConfig cfg = ConfigAccess.getConfig().getConfig("interaction");
        // With no "interaction" config, only the descriptions from extensions are used.
        if (cfg == null) return;
        Iterator<? extends IConfig> itr = cfg.getChildren();
        //go over all renderers
        while (itr.hasNext()) {
            IConfig ren = itr.next(); //get the renderer
            List<InteractionUiDesc> descs = new ArrayList<InteractionUiDesc>();
            Iterator<? extends IConfig> descItr = ren.getChildren();
            //now the buttons
            while (descItr.hasNext()) {
                IConfig des = descItr.next(); //get button
                // "trigger" becomes the button and "action" becomes the handler.
                descs.add(new InteractionUiDesc(des.getString("trigger"), des.getString("action"))); //create ui descriptions
            }
            Map<String, List<InteractionUiDesc>> handler = this.handlers.get(ren.getKey());
            if (handler == null) {
                this.handlers.put(ren.getKey(), handler = new HashMap<String, List<InteractionUiDesc>>());
            }
            // Config descriptions always go under style "cfg" and replace any extension list with
            // that style for the same renderer.
            handler.put("cfg", descs);
        }
    }
    /**
     * Apply the mouse interaction for the given downstream class
     * @param ihMan the interaction mag
     * @param ren the downstream
     * @param name the name of the downstream class
     * @param result the rsult for dispatching
     */
    public void applyMouseInteraction(InteractionHandlerManager ihMan, IDownstream ren, String name, IResultInfo result) {
        String sessionId = EventManager.getInstance().getSessionId();
        Map<String,JSONObject> mouseInteractions = null;
        // The lock makes only the first call for a given result create the "Mouse" map. Later
        // calls return at once, so interactions are applied once per result.
        synchronized(result) {
            mouseInteractions = (Map<String,JSONObject>) result.get("Mouse");
            if (mouseInteractions != null) return;
            // The map is published before it is filled, and it is filled outside the lock.
            result.put("Mouse", mouseInteractions = new HashMap<String,JSONObject>());
        }

        //add mouse state styles
        Map<String, List<InteractionUiDesc>> styles = this.handlers.get(name);
        // For an unknown downstream name, "Mouse" stays an empty map.
        if (styles==null) return;
        Iterator<Map.Entry<String, List<InteractionUiDesc>>> stylesItr = styles.entrySet().iterator();
        while (stylesItr.hasNext()) {
            Map.Entry<String, List<InteractionUiDesc>> style = stylesItr.next();
            String styleName = style.getKey();
            JSONObject mouseInteraction = mouseInteractions.get(styleName);
            if (mouseInteraction == null) {
                // Each style gets its own JSON object that maps buttons to actions.
                mouseInteractions.put(styleName, mouseInteraction = new JSONObject());
            }
            List<InteractionUiDesc> styleInteractions = style.getValue();
            for (int i = 0; i < styleInteractions.size(); ++i) {
                InteractionUiDesc desc = styleInteractions.get(i);
                // One action is registered per button. A repeated button in the same style
                // overwrites the earlier entry.
                mouseInteraction.put(desc.button, ihMan.registerAction(ren, sessionId, desc.handler));
            }

        }

    }

}
