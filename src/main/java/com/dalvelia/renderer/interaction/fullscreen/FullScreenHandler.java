/*
 * Toggles fullscreen for one display set. Each single interaction sends a "disp.fullscreen" event
 * to the channel's gui handler. The event carries either this display set and the interaction's
 * inbox number, or -1 for both to leave fullscreen. It then flips the instance's state.
 */
package com.dalvelia.renderer.interaction.fullscreen;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandler;

import org.json.JSONObject;

/**
 * An interaction handler that triggers a fullscreen
 */
public class FullScreenHandler extends InteractionHandler {

    /**
     * Resolved once when the class loads and shared by all instances.
     */
    protected static final int eventFullscreen = EventManager.getEventId("disp.fullscreen");

    protected String chan;
    protected int dsNr;
    /**
     * Starts false and is kept per instance, so each handler tracks its own toggle.
     */
    protected boolean isFullscreen;
    /**
     * construct a fullscreenhandler
     * @param chan the channel
     * @param dsNr the display set
     */
    public FullScreenHandler(String chan, int dsNr) {
        this.isFullscreen = false;
        this.chan = chan;
        this.dsNr = dsNr;
    }
    /**
     * @see InteractionHandler#handleSingle(JSONObject)
     */
    @Override
    protected Update handleSingle(JSONObject o) {
        // Defaults to -1 when the interaction carries no inbox number.
        int ibxNr = o.optInt("ibxNr", -1); //get inbox nr
        JSONObject params = new JSONObject();
        if (this.isFullscreen) {
            // Example: the second interaction on display set 2 sends dsNr -1 and ibxNr -1.
            params.put("dsNr", -1);
            params.put("ibxNr", -1);
        }
        else {
            params.put("dsNr", this.dsNr);
            params.put("ibxNr", ibxNr);
        }
        IEvent fullScreen = EventManager.getInstance().createEvent(eventFullscreen);
        fullScreen.setPayload(params);
        fullScreen.setDestination(null, "ch."+this.chan+".gui.handler");
        fullScreen.sendSync();
        // Flipped only after sendSync returns, so an exception while sending leaves the state
        // unchanged.
        this.isFullscreen = !this.isFullscreen;
        return IInteractionHandler.Update.None;
    }
}
