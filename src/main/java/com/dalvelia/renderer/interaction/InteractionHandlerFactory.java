/*
 * Maps renderer type and action id to interaction-handler constructors and turns a constructor's
 * settings into the JSON action description for the client. The two-level map is filled once by
 * InteractionHandlerOSGIHandler while the shared instance is constructed, and lookups fall back to
 * the entry under the empty renderer type. createAction picks a JSON layout from the constructor's
 * action type, while createHandler builds the handler itself, withholding it from non-represent
 * renderers when the constructor is represent-only.
 */
package com.dalvelia.renderer.interaction;

import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.IDownstream;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InteractionHandlerFactory {

	protected static final InteractionHandlerFactory instance = new InteractionHandlerFactory();

	public static InteractionHandlerFactory getInstance() {
		return instance;
	}

	/**
	 * The outer key is the renderer type, with "" holding the fallback entries used for every
	 * type; the inner key is the action or event name.
	 */
	protected Map<String, Map<String, IInteractionHandlerConstr>> handlers;

	//enumerate extensions
	private InteractionHandlerFactory() {
		handlers = new HashMap<String, Map<String, IInteractionHandlerConstr>>();
		OSGIFactory.handleExtensions(IInteractionHandler.ExtPt, new InteractionHandlerOSGIHandler(handlers));
	}

	//id is event-id: either in-place interaction or ui-interaction
	public IInteractionHandler createHandler(String id, IDownstream ren) {
		// Precondition: a constructor must exist for this id, because constr is used without a
		// null check; checkHandler confirms this before calling.
		IInteractionHandlerConstr constr = this.getHandlerConstr(ren.getRendererType(), id);
		//check if represent only:
		if( constr.isRepresentOnly() == true &&
		    ren.isRepresent() == false )
			return null;

		return constr.createInteractionHandler(ren);
	}

	//constructor -> constructor is used to create specific handlers.
	public IInteractionHandlerConstr getHandlerConstr(String renType, String actId) {
		// A null renderer type is treated as the generic "" type.
		if( renType == null ) renType = "";
		Map<String, IInteractionHandlerConstr> hans = handlers.get(renType);
		// An unknown renderer type, or a known type lacking this action, falls back to the generic
		// map; e.g. with type "ct" registering only "zoom", asking for "pan" returns the "" entry
		// for "pan", or null if there is none.
		if( hans == null ) return handlers.get("").get(actId);
		IInteractionHandlerConstr hanConstr = hans.get(actId);
		if( hanConstr == null ) return handlers.get("").get(actId);
		return hanConstr;
	}

	//convenience function which looks up the constructor by renderer type and action name
	public JSONObject createAction(String actionName, String escapedSessionId, String chan, int dispSetNr, String rendererType, String rendererId) {
		// Null when no constructor matches; getDefaults is called without a renderer here, unlike
		// registerAction in the manager.
		IInteractionHandlerConstr handler = this.getHandlerConstr(rendererType, actionName);
		if( handler == null ) return null;
		String destination = handler.getDestination(escapedSessionId, chan, dispSetNr);
		String payload = handler.getPayload(dispSetNr, rendererId);
		JSONObject defaults = handler.getDefaults(null);
		return getInstance().createAction(handler, actionName, destination, payload, defaults);
	}

	public JSONObject createAction(IInteractionHandlerConstr handler, String name, String destination, String payload, JSONObject defaults) {
		// Defaults go under "def" whatever the action type is.
		JSONObject action = createAction(handler.getActionType(), name, destination, payload, handler.isDrag(), handler.getBorders(), handler.isClose(), handler.getProgress());
		if( action != null && defaults != null )
			action.put("def", defaults);
		return action;
	}

	/**
	 * Matches the action type by exact string, so type must be non-null; any type not listed
	 * yields a client action carrying the type and name itself, e.g. type "zoom" gives type,
	 * close, drag, borders, name and, if set, progress.
	 */
	protected JSONObject createAction(String type, String name, String destination, String payload, boolean drag, boolean borders, boolean close, String progress) {
		if( type.equals("event") )
			return createEventAction(name, destination, payload, drag, borders, close, progress);
		if( type.equals("url") )
			return createUrlAction(name, destination, drag, borders, close);
		if( type.equals("popup.cine") )
			return createPopupCineAction(name, destination, drag, borders, close);
		if( type.equals("combined.mpr") )
			return createCombinedMPRAction(name, destination, drag, borders, close);
		// The "mprthickness" layout keeps the payload but drops progress.
		if( type.equals("mprthickness") )
			return createEventBooleanStateAction(name, destination, payload, drag, borders, close);
		return createClientAction(name, drag, borders, close, progress, type);
	}

	/**
	 * Flags sit at the top level, while name, destination and payload are nested under "event"; a
	 * null destination, payload or progress is left out rather than written.
	 */
	protected JSONObject createEventAction(String name, String destination, String payload, boolean drag, boolean borders, boolean close, String progress) {
		JSONObject a = new JSONObject();
		a.put("type", "event");
		a.put("close", close);
		a.put("drag", drag);
		a.put("borders", borders);
		if( progress != null )
			a.put("progress", progress);
		JSONObject event = new JSONObject();
		a.put("event", event);
			event.put("name", name);
			if( destination != null )
				event.put("destination", destination);
		if( payload != null )
			event.put("payload", payload);
		return a;
	}

	/**
	 * The destination becomes "url" and the name is not written; with org.json a null destination
	 * leaves no "url" key.
	 */
	protected JSONObject createUrlAction(String name, String destination, boolean drag, boolean borders, boolean close) {
		JSONObject a = new JSONObject();
		a.put("type", "url");
		a.put("close", close);
		a.put("drag", drag);
		a.put("borders", borders);
		a.put("url", destination);
		return a;
	}

	/**
	 * Same as an event action without payload or progress.
	 */
	protected JSONObject createPopupCineAction(String name, String destination, boolean drag, boolean borders, boolean close) {
		JSONObject a = new JSONObject();
		a.put("type", "popup.cine");
		a.put("close", close);
		a.put("drag", drag);
		a.put("borders", borders);
		JSONObject event = new JSONObject();
		a.put("event", event);
			event.put("name", name);
			if( destination != null )
				event.put("destination", destination);
		return a;
	}

	/**
	 * Same layout as popup.cine, differing only in the type string.
	 */
	protected JSONObject createCombinedMPRAction(String name, String destination, boolean drag, boolean borders, boolean close) {
		JSONObject a = new JSONObject();
		a.put("type", "combined.mpr");
		a.put("close", close);
		a.put("drag", drag);
		a.put("borders", borders);
		JSONObject event = new JSONObject();
		a.put("event", event);
		event.put("name", name);
		if( destination != null )
			event.put("destination", destination);
		return a;
	}

	protected JSONObject createEventBooleanStateAction(String name, String destination, String payload, boolean drag, boolean borders, boolean close) {
		JSONObject a = new JSONObject();
		a.put("type", "mprthickness");
		a.put("close", close);
		a.put("drag", drag);
		a.put("borders", borders);
		JSONObject event = new JSONObject();
		a.put("event", event);
			event.put("name", name);
			if( destination != null )
				event.put("destination", destination);
			if( payload != null )
				event.put("payload", payload);
		return a;
	}

	protected JSONObject createClientAction(String name, boolean drag, boolean borders, boolean close, String progress, String type) {
		JSONObject a = new JSONObject();
		a.put("type", type);
		a.put("close", close);
		a.put("drag", drag);
		a.put("borders", borders);
		a.put("name", name);
		if( progress != null )
			a.put("progress", progress);
		return a;
	}

}
