/*
 * Base for interaction-handler constructors: stores the configuration pushed from the extension
 * element and leaves createInteractionHandler to subclasses. InteractionHandlerFactory reads these
 * values when it builds the JSON action sent to the client.
 */
package com.dalvelia.renderer.interaction;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.gui.IButtonDescDest;
import com.dalvelia.renderer.gui.IButtonDescPayload;

import java.util.Map;

import org.json.JSONObject;

public abstract class InteractionHandlerConstr implements IInteractionHandlerConstr {

	/**
	 * Kept by reference, not copied, so changes a handler makes to this map show in handlers
	 * created later.
	 */
	protected Map<String, String> params;

	protected boolean drag;
	protected boolean borders;
	protected boolean close;
	protected String uiType;
	protected String progress;

	protected IButtonDescDest destination;
	protected IButtonDescPayload payload;

	protected boolean representOnly;

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setDrag(boolean drag) {
		this.drag = drag;
	}

	public boolean isDrag() {
		return this.drag;
	}

	public void setDestination(IButtonDescDest destination) {
		this.destination = destination;
	}

	/**
	 * Returns null when no destination provider was set; the factory then leaves the destination
	 * key out of the event object.
	 */
	public String getDestination(String escapedSessionId, String chan, int dispSetNr) {
		if( destination == null ) return null;
		return destination.getDestination(escapedSessionId, chan, dispSetNr);
	}

	public void setPayload(IButtonDescPayload payload) {
		this.payload = payload;
	}

	public String getPayload(int dispSetNr, String rendererId) {
		if( payload == null ) return null;
		return payload.getPayload(dispSetNr, rendererId);
	}

	public void setBorders(boolean borders) {
		this.borders = borders;
	}

	public boolean getBorders() {
		return borders;
	}

	public void setClose(boolean close) {
		this.close = close;
	}

	public boolean isClose() {
		return this.close;
	}

	public String getUiType() {
		return uiType;
	}

	public void setUiType(String uiType) {
		this.uiType = uiType;
	}

	/**
	 * Fixed to "event", so the factory builds an event action unless a subclass overrides this.
	 */
	public String getActionType() {
		return "event";
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progr) {
		progress = progr;
	}

	/**
	 * No defaults here; the factory adds a "def" entry only when this is non-null.
	 */
	public JSONObject getDefaults(IDownstream ren) {
		return null;
	}

	public boolean isRepresentOnly() {
		return representOnly;
	}

	public void setRepresentOnly(boolean representOnly) {
		this.representOnly = representOnly;
	}

}
