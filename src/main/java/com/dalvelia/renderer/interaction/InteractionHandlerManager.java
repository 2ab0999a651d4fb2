/*
 * Keeps one interaction handler per event id, creating it lazily through
 * InteractionHandlerFactory, and builds action and button descriptions for the client.
 * checkHandler rechecks the map under the instance lock before creating, and handlers that report
 * themselves not applicable stay cached but are hidden from callers.
 */
package com.dalvelia.renderer.interaction;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.icons.IIconsCache;
import com.dalvelia.icons.IconsAccess;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.none.NoActionHandler;
import com.dalvelia.utils.IntHashtable;

import org.json.JSONObject;

public class InteractionHandlerManager {

	public static JSONObject modifyToClickButton(JSONObject btn, IIconsCache iconsCache, Class<?> refClass, String baseName, int xTicks, int yTicks, int zTicks) {
		return modifyToClickButton(btn, iconsCache, refClass, baseName, xTicks, yTicks, zTicks, btn.getString("name"));
	}

	/**
	 * Only the action is copied from btn; name, icons and tick counts are new, with icons resolved
	 * under baseName through refClass's class loader.
	 */
	public static JSONObject modifyToClickButton(JSONObject btn, IIconsCache iconsCache, Class<?> refClass, String baseName, int xTicks, int yTicks, int zTicks, String newName) {
		JSONObject modBtn = new JSONObject();
		modBtn.put("name", newName);
		modBtn.put("icon.enabled", iconsCache.getEnabledAsString(refClass.getClassLoader(), baseName, "png"));
		modBtn.put("icon.hover", iconsCache.getHoverAsString(refClass.getClassLoader(), baseName, "png"));
		modBtn.put("xTicks", xTicks);
		modBtn.put("yTicks", yTicks);
		modBtn.put("zTicks", zTicks);
		modBtn.put("action", btn.getJSONObject("action"));
		return modBtn;
	}

	////////////////////////

	protected IntHashtable<IInteractionHandler> handlers = new IntHashtable<IInteractionHandler>();

	/**
	 * Volatile so the unlocked first check in checkIconsCache sees a value set under the lock.
	 */
	protected volatile IIconsCache iconsCache;

	public IInteractionHandler getEventInteraction(IDownstream ren, IEvent e) {
		return checkHandler(ren, e.getEventId());
	}

	/**
	 * Like the factory's createAction by name, but it passes the renderer to getDefaults and takes
	 * channel, display set and id from it; a constructor must exist for this renderer type.
	 */
	public JSONObject registerAction(IDownstream ren, String escapedSessionId, String actionName) {
		IInteractionHandlerConstr handler = InteractionHandlerFactory.getInstance().getHandlerConstr(ren.getRendererType(), actionName);
		String destination = handler.getDestination(escapedSessionId, ren.getChannel(), ren.getDisplaySetNr());
		String payload = handler.getPayload(ren.getDisplaySetNr(), ren.getRendererId());
		JSONObject defaults = handler.getDefaults(ren);
		return InteractionHandlerFactory.getInstance().createAction(handler, actionName, destination, payload, defaults);
	}

	//icon is resolved via the class loader of the handler constructor.
	public JSONObject registerButton(IDownstream ren, String escapedSessionId, String actionName, String iconName, String tooltip, String cursor, JSONObject propertyListener) {
		checkIconsCache();
		IInteractionHandlerConstr handler = InteractionHandlerFactory.getInstance().getHandlerConstr(ren.getRendererType(), actionName);
		String destination = handler.getDestination(escapedSessionId, ren.getChannel(), ren.getDisplaySetNr());
		String payload = handler.getPayload(ren.getDisplaySetNr(), ren.getRendererId());
		JSONObject defaults = handler.getDefaults(ren);
		JSONObject btn = new JSONObject();
		btn.put("name", tooltip);
		btn.put("uiType", handler.getUiType());
		// Icons load through the class loader of the constructor's class, so they resolve from
		// wherever that constructor came from.
		btn.put("icon.enabled", iconsCache.getEnabledAsString(handler.getClass().getClassLoader(), iconName, "png"));
		btn.put("icon.hover", iconsCache.getHoverAsString(handler.getClass().getClassLoader(), iconName, "png"));
		//create action.
		btn.put("action", InteractionHandlerFactory.getInstance().createAction(handler, actionName, destination, payload, defaults));
		btn.put("cursor", cursor);
		if( propertyListener != null )
			btn.put("pl", propertyListener);
		return btn;
	}

	/**
	 * Drops cached handlers so the next event for each id builds and initializes a fresh one.
	 */
	public void reset() {
		handlers.clear();
	}

	protected void checkIconsCache() {
		if( iconsCache == null ) {
			synchronized (this) {
				if( iconsCache == null )
					iconsCache = IconsAccess.getIcons();
			}
		}
	}

	public IIconsCache getIconsCache() {
		checkIconsCache();
		return iconsCache;
	}

	////////////////////////////////////////////////////////////////////////////

		protected IInteractionHandler checkHandler(IDownstream ren, int eventId) {
			// The cache is keyed by event id only, not by renderer type, so the renderer that
			// first triggers an id decides its handler.
			IInteractionHandler handler = handlers.get(eventId);
			if( handler == null ) {
				String eventName = EventManager.getEventName(eventId);
				// No constructor for the event name: null is returned without caching, so later
				// calls look it up again.
				if( InteractionHandlerFactory.getInstance().getHandlerConstr(ren.getRendererType(), eventName) == null )
					return null;

				synchronized( this ) {
					handler = handlers.get(eventId);
					if( handler == null ) {
						handler = InteractionHandlerFactory.getInstance().createHandler(eventName, ren);
						// createHandler can return null, e.g. for a represent-only constructor on
						// a non-represent renderer; NoActionHandler is cached in its place so
						// creation is not retried.
						if( handler == null )
							handler = NoActionHandler.getInstance();
						// init runs once, before the handler is put in the map, so isApplicable is
						// already settled for later readers.
						handler.init();
						handlers.put(eventId,  handler);
					}
				}
			}
			if( handler.isApplicable() == false )
				return null;
			return handler;
		}

}
