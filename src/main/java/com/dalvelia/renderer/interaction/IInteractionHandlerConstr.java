package com.dalvelia.renderer.interaction;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.gui.IButtonDescDest;
import com.dalvelia.renderer.gui.IButtonDescPayload;

import java.util.Map;

import org.json.JSONObject;

public interface IInteractionHandlerConstr {

	//current configuration parameters as pushed from extension point element
	//this map might be modified by the interaction-handler, in this case,
	//subsequent calls to createInteractionHandler, the subsequently created
	//handlers will reflect those changes.
	void setParams(Map<String, String> params);

	//drag or not
	void setDrag(boolean drag);

	/**
	 * Written as "drag" into every action built from this constructor.
	 */
	boolean isDrag();

	/**
	 * Written as "borders" into every action built from this constructor.
	 */
	void setBorders(boolean borders);

	boolean getBorders();

	//close or not
	void setClose(boolean close);

	boolean isClose();

	//destination in case of an event-interaction
	void setDestination(IButtonDescDest dest);

	/**
	 * The base class returns null when no destination was set, and the action then has no
	 * destination.
	 */
	String getDestination(String escapedSessionId, String chan, int dispSetNr);

	//payload in case of an event-interaction
	void setPayload(IButtonDescPayload payload);

	/**
	 * The base class returns null when no payload was set, and the action then has no payload.
	 */
	String getPayload(int dispSetNr, String rendererId);

	/**
	 * Sent to the client as the button's "uiType".
	 */
	String getUiType();

	void setUiType(String uiType);

	//action type, "event" or "url" or popup.cine corresponds to event, destination and payload.
	//"event" is default.
	String getActionType();

	//state property to listen to to show progress state
	String getProgress();

	/**
	 * The progress key is written into event and client actions only when it is non-null.
	 */
	void setProgress(String prog);

	//point from which tooltip info is used to construct action.
	//may be null in case tooltip from registered prop-listener shall
	//be used.
	JSONObject getDefaults(IDownstream ren);

	//in case this interaction will be represented by a button,
	//this flag indicates, that, in case there is no represent
	//renderer, the interaction is not available.
	//default: false
	boolean isRepresentOnly();

	/**
	 * Checked against the renderer's represent flag before any handler is created.
	 */
	void setRepresentOnly(boolean representOnly);

	//create a handler which might reflect a single interaction.
	//if the renderer type supports more than one interaction of the
	//same type the renderer-part will be part of the handler even
	//though the config- part of the handler will be shared in the
	//factory.
	IInteractionHandler createInteractionHandler(IDownstream ren);

}
