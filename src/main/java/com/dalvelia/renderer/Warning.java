package com.dalvelia.renderer;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

import org.json.JSONObject;

/**
 * Util class which handles Markup elements.
 *
 */
public class Warning {
	
	protected static final int eventAccessMarkup = EventManager.getEventId("accessMarkup");
	protected static final int eventGlobalWarningAdd = EventManager.getEventId("globalWarningAdd");
	protected static final int eventGlobalWarningRemove = EventManager.getEventId("globalWarningRemove");

	public static final String ICON_DEFAULT = "warn.png";
	public static final String ICON_NO_DIAG = "warn_no_diag.png";
	
	public static final String MODIFIER_WIDE = "wide";
	public static final String MODIFIER_DEFAULT = "";

	public static void showWarning(String chan, String foR, String id, String info, JSONObject action) {
		showWarning(chan, foR, id, info, ICON_DEFAULT, MODIFIER_DEFAULT, action);
	}
	
	public static void showWarning(String chan, String foR, String id, String info, String icon, String modifier, JSONObject action) {
		showWarning(chan, foR, id, info, icon, modifier, action, false);
	}
	
	public static void showWarning(String chan, String foR, String id, String info, String icon, String modifier, JSONObject action, boolean hideOnClick) {
		// Dots in foR become underscores so they cannot add segments to the dot-separated path:
		// chan "c1" with foR "a.b" gives "markup.domain.chfor.c1.a_b".
		String scopePath = "markup.domain.chfor." + chan + "." + foR.replace('.', '_');
		// This scope has no display set, so -1 is passed as the display set number.
		show(scopePath, -1, id, info, icon, modifier, action, hideOnClick);
	}
	
	public static void showWarning(String chan, int dsNr, String id, String info, JSONObject action) {
		showWarning(chan, dsNr, id, info, ICON_DEFAULT, MODIFIER_DEFAULT, action);
	}	

	public static void showWarning(String chan, int dsNr, String id, String info, JSONObject action, boolean hideOnClick) {
		showWarning(chan, dsNr, id, info, ICON_DEFAULT, MODIFIER_DEFAULT, action, hideOnClick);
	}

	public static void showWarning(String chan, int dsNr, String id, String info, String icon, String modifier, JSONObject action) {
		showWarning(chan, dsNr, id, info, icon, modifier, action, false);
	}
	
	public static void showWarning(String chan, int dsNr, String id, String info, String icon, String modifier, JSONObject action, boolean hideOnClick) {
		// Channel "c1" with dsNr 4 gives "ch.c1.ds.4.markup". hideWarning rebuilds this exact
		// path.
		String scopePath = "ch." + chan + ".ds." + dsNr + ".markup";
		show(scopePath, dsNr, id, info, icon, modifier, action, hideOnClick);
	}
	
	protected static void show(String scopePath, int dsNr, String id, String info, String icon, String modifier, 
			JSONObject action, boolean hideOnClick) {
		JSONObject cont = new JSONObject();
		cont.put("id", id);
		cont.put("ic", icon);
		// The "hi" flag is written only when true, so a missing key means false.
		if (hideOnClick) {
			cont.put("hi", true);
		}
		// Null or MODIFIER_DEFAULT ("") leaves the "mod" key out entirely.
		if (modifier != null && modifier.length() > 0) {
			cont.put("mod", modifier);
		}
		cont.put("if", info);
		if (action != null) {
			cont.put("ac", action);
		}
		
		JSONObject act = new JSONObject();
		act.put("act", "add");
		act.put("obj", cont);
		
		IEvent createMarkupEvent = EventManager.getInstance().createEvent(eventAccessMarkup);
		createMarkupEvent.setPayload(new Object[]{"Markup.Warnings", dsNr, null, scopePath, 3, act});
		createMarkupEvent.setDestination(null, "markup.handler");
		// This call is synchronous, so it returns only after the markup handler has processed the
		// event.
		createMarkupEvent.sendSync();			
	}
	
	public static void hideWarning(String chan, int dsNr, String id) {
		// This must build the same path as the int overload of showWarning, or the remove misses.
		// Warnings shown through the foR overload live under a different path and cannot be
		// removed here.
		String scopePath = "ch." + chan + ".ds." + dsNr + ".markup";
		JSONObject cont = new JSONObject();
		cont.put("id", id);
		JSONObject act = new JSONObject();
		act.put("act", "remove");
		act.put("obj", cont);
		IEvent createMarkupEvent = EventManager.getInstance().createEvent(eventAccessMarkup);
		// The scope name and the 3 must match the ones in show so that the remove reaches the same
		// store.
		createMarkupEvent.setPayload(new Object[]{"Markup.Warnings", dsNr, null, scopePath, 3, act});
		createMarkupEvent.setDestination(null, "markup.handler");
		createMarkupEvent.sendSync();			
	}

	/**
	 * <p>Shows a global warning markup without message.
	 * 
	 * @param chan The channel for the markup
	 * @param id The id of the warning
	 */
	public static final void showGlobalWarning(String chan, String id) {
		// Only chan and id are sent, because msg, closeable and action are all null.
		showGlobalWarning(chan, id, null, null, null);
	}

	/**
	 * <p>For a general information markup: Shows a markup which may be closed by the user.
	 * 
	 * @param chan The channel for the markup
	 * @param id The id of the warning
	 * @param msg The message to display
	 * @param closeable Shall the used be allowed to close/remove the message?
	 */
	public static final void showGlobalWarning(String chan, String id, String msg, boolean closeable) {
		showGlobalWarning(chan, id, msg, closeable, null);
	}
		
	/**
	 * <p>For a general information markup: Shows a markup which may be closed by the user.
	 * 
	 * @param chan The channel for the markup
	 * @param id The id of the warning
	 * @param msg The message to display
	 * @param closeable Shall the used be allowed to close/remove the message?
	 * @param action An optional action to link the message to
	 */
	public static final void showGlobalWarning(String chan, String id, String msg, boolean closeable, JSONObject action) {
		// Boxing lets the private overload tell "not given" (null) from false. The compiler picks
		// that overload for the null literals in the two-argument form, because null cannot be a
		// primitive boolean.
		showGlobalWarning(chan, id, msg, new Boolean(closeable), action);
	}
	
	private static final void showGlobalWarning(String chan, String id, String msg, Boolean closeable, JSONObject action) {
		// Channel "OFF" suppresses global warnings entirely. hideGlobalWarning checks it too, so
		// no remove is sent for a warning that was never added.
		if ("OFF".equals(chan)) {
			return;
		}
		
		final String scopePath = "globalmarkup.ch." + chan;
		JSONObject cont = new JSONObject();
		cont.put("chan", chan);
		cont.put("id", id);
		if (msg != null) {
			cont.put("msg", msg);
		}
		// With null, the "closeable" key is left out rather than sent as false.
		if (closeable != null) {
			cont.put("closeable", closeable.booleanValue());
		}
		if (action != null) {
			cont.put("action", action);
		}
		
		JSONObject act = new JSONObject();
		act.put("act", "add");
		act.put("obj", cont);
		
		IEvent event = EventManager.getInstance().createEvent(eventAccessMarkup);
		event.setPayload(new Object[]{"Markup.GlobalWarnings", -1, null, scopePath, 6, act});
		event.setDestination(null, "markup.handler");
		event.sendSync();
	}
	
	/**
	 * Removes a global warning.
	 * @param chan Channel
	 * @param id The id of the warning
	 */
	public static final void hideGlobalWarning(String chan, String id) {
		if ("OFF".equals(chan)) {
			return;
		}

		final String scopePath = "globalmarkup.ch." + chan;
		JSONObject cont = new JSONObject();
		cont.put("id", id);
		
		JSONObject act = new JSONObject();
		act.put("act", "remove");
		act.put("obj", cont);
		
		IEvent event = EventManager.getInstance().createEvent(eventAccessMarkup);
		event.setPayload(new Object[]{"Markup.GlobalWarnings", -1, null, scopePath, 6, act});
		event.setDestination(null, "markup.handler");
		event.sendSync();
	}

	protected static final void log(Object message) {
		System.out.println(Warning.class.getSimpleName() + ": " + message);
	}
}
