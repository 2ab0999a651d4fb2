/*
 * Turns one extension element into an interaction handler constructor and files it into the map
 * passed to the constructor, so results reach the caller through that shared map rather than the
 * return value. The element's "class" executable becomes the constructor. Its attributes set
 * flags, strings and optional executables, and its "param" children become a key/value map. The
 * entry is then stored under its renderer type and id.
 */
package com.dalvelia.renderer.interaction;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.renderer.gui.IButtonDescDest;
import com.dalvelia.renderer.gui.IButtonDescPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * @see IOSGIHandler
 */
public class InteractionHandlerOSGIHandler implements IOSGIHandler<String, IInteractionHandlerConstr> {

    /**
     * Outer key is the renderer type, or "" when none is given; inner key is the element's id.
     */
    protected Map<String, Map<String, IInteractionHandlerConstr>> handlers;
    /**
     * Construct the handler
     * @param handlers the dest of created handlers
     */
    public InteractionHandlerOSGIHandler(Map<String, Map<String, IInteractionHandlerConstr>> handlers) {
        this.handlers = handlers;
    }
    /**
     * @see IOSGIHandler#createRuntime(OSGIAccess)
     */
    @Override
    public IInteractionHandlerConstr createRuntime(OSGIAccess access) {
        IInteractionHandlerConstr constr = access.createExecutable("class");
        // Boolean.parseBoolean yields false for a missing attribute or any text other than "true"
        // (case ignored), so the flags here and below default to false.
        constr.setClose(Boolean.parseBoolean(access.getAttribute("close")));
        constr.setDrag(Boolean.parseBoolean(access.getAttribute("drag")));
        constr.setBorders(Boolean.parseBoolean(access.getAttribute("borders")));
        constr.setUiType(access.getAttribute("uiType"));
        constr.setProgress(access.getAttribute("progress"));
        // The destination and payload executables are created only when their attribute is
        // present; otherwise null is set.
        constr.setDestination(access.getAttribute("destination") != null ? access.<IButtonDescDest>createExecutable("destination") : null);
        constr.setPayload(access.getAttribute("payload") != null ? access.<IButtonDescPayload>createExecutable("payload") : null);
        constr.setRepresentOnly(Boolean.parseBoolean(access.getAttribute("representOnly")));

        OSGIAccess[] params = access.getChildren("param");
        // setParams is not called when there are no param children.
        if (params.length > 0) {
            Map<String, String> p = new HashMap<String, String>();
            for (int i = 0; i < params.length; ++i) {
                // A repeated key keeps the value of the last param with that key.
                p.put(params[i].getAttribute("key"), params[i].getAttribute("value"));
            }
            constr.setParams(p);
        }

        String id = access.getAttribute("id");
        String rt = access.getAttribute("rendererType");
        // Elements without a renderer type are grouped under the empty-string key.
        if (rt == null) rt = "";
        Map<String, IInteractionHandlerConstr> hans = handlers.get(rt);
        if (hans == null) {
            handlers.put(rt, hans = new HashMap<String, IInteractionHandlerConstr>());
        }
        // A second element with the same id and renderer type replaces the earlier constructor.
        hans.put(id, constr);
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
