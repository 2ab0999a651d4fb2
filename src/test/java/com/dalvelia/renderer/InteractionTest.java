/*
 * Exercises interaction handling through handler constructors defined here, which the factories
 * find by event name. The tests cover handler lookup and caching per manager, and decoding of
 * start, progress, end and single payloads. They also cover initialisation that happens once under
 * concurrent lookups, and the building of client actions for each action type. Sends from mapped
 * and full-screen handlers are observed through Host listeners. Further tests check the mouse
 * settings placed in a result, and button lists sorted and filtered by presentation group,
 * exclusions and tool availability. Renderers are Fake proxies that answer channel 2, display set
 * 1 and renderer id r1.
 */
package com.dalvelia.renderer;

import static org.junit.Assert.*;

import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.gui.ButtonDescFactory;
import com.dalvelia.renderer.gui.IButtonDescDest;
import com.dalvelia.renderer.gui.ToolsAvailable;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.IInteractionHandler.Update;
import com.dalvelia.renderer.interaction.InteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;
import com.dalvelia.renderer.interaction.InteractionHandlerFactory;
import com.dalvelia.renderer.interaction.InteractionHandlerManager;
import com.dalvelia.renderer.interaction.InteractionHandlerMapped;
import com.dalvelia.renderer.interaction.InteractionUiFactory;
import com.dalvelia.renderer.interaction.none.NoActionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class InteractionTest {
	/** A caller's handler: records the decoded primitives. */
	public static class Recording extends InteractionHandler {
		/**
		 * Decoded calls in arrival order, compared in one assertion at the end of
		 * eventsReachTheDeclaredHandler.
		 */
		public final List<String> seen = new ArrayList<String>();

		public Update start(int x, int y) {
			seen.add("start " + x + "," + y);
			return Update.None;
		}

		public Update progress(int x, int y) {
			seen.add("progress " + x + "," + y);
			// Returns Single so the progress path can be told apart from start's None in the
			// assertions.
			return Update.Single;
		}

		public Update end() {
			seen.add("end");
			return Update.None;
		}

		public Update single(int x, int y, int xt, int yt, int zt) {
			seen.add("single " + x + "," + y + " " + xt + "," + yt + "," + zt);
			return Update.Linked;
		}
	}

	public static class RecordingConstr extends InteractionHandlerConstr {
		public IInteractionHandler createInteractionHandler(IDownstream ren) {
			return new Recording();
		}

		public String getActionType() {
			// Without params the action type is event.
			return params != null ? params.get("type") : "event";
		}
	}

	/**
	 * A subclass only so the test can tell which constructor a special lookup returns.
	 */
	public static class SpecialConstr extends RecordingConstr {
	}

	public static class OffConstr extends InteractionHandlerConstr {
		public IInteractionHandler createInteractionHandler(IDownstream ren) {
			return new Recording() {
				// Initialisation fails; the test expects no handler for the event this constructor
				// serves.
				protected boolean initialize() {
					return false;
				}
			};
		}
	}

	/**
	 * slowEntered signals that initialize is running; slowRelease holds it there until the test
	 * lets it finish.
	 */
	static final CountDownLatch slowEntered = new CountDownLatch(1), slowRelease = new CountDownLatch(1);

	/** A caller's handler whose initialisation takes its time. */
	public static class SlowConstr extends InteractionHandlerConstr {
		public IInteractionHandler createInteractionHandler(IDownstream ren) {
			return new Recording() {
				protected boolean initialize() {
					slowEntered.countDown();
					try {
						// Keeps initialisation open while a second lookup arrives on another
						// thread.
						slowRelease.await();
					} catch (InterruptedException e) {
						// Restores the interrupt flag that await cleared when it threw.
						Thread.currentThread().interrupt();
					}
					return true;
				}
			};
		}
	}

	static final int eventMapped = EventManager.getEventId("mapped");

	/** A caller's mapped handler: each start is mapped to an end value of its own event. */
	public static class Mapped extends InteractionHandlerMapped {
		public Mapped() {
			// The arguments 2 and 1 match the fake renderer's channel and display set number; the
			// mapped test listens on ch.2.ui.ds.1.back.
			super("2", 1);
		}

		protected Update mappedStart(IInteractionStart payload) {
			// The EndValue payload makes the sent event carry End as its discard info, which the
			// mapped test asserts.
			send(eventMapped, new EndValue());
			return Update.Single;
		}
	}

	public static class MappedConstr extends InteractionHandlerConstr {
		public IInteractionHandler createInteractionHandler(IDownstream ren) {
			return new Mapped();
		}
	}

	public static class CineDest implements IButtonDescDest {
		public String getDestination(String sessionId, String chan, int dsNr) {
			// Fixed destination; the act.url action's url must equal it.
			return "/cine";
		}
	}

	static IDownstream renderer(String type, boolean represent) {
		// Answers channel, display set number, renderer id and represent flag; the renderer type
		// is answered only when given, otherwise the Fake returns null.
		Fake ren = new Fake().answer("getChannel", "2").answer("getDisplaySetNr", 1).answer("getRendererId", "r1").answer("isRepresent", represent);
		if (type != null) ren.answer("getRendererType", type);
		return ren.as(IDownstream.class);
	}

	static IEvent event(String name, EventDiscardInfo info, Object payload) {
		IEvent e = EventManager.getInstance().createEvent(EventManager.getEventId(name));
		// Null info is passed through as is; lookups use it where the phase plays no part.
		e.setDiscardInfo(info);
		e.setPayload(payload);
		return e;
	}

	@Test
	public void eventsReachTheDeclaredHandler() {
		InteractionHandlerManager man = new InteractionHandlerManager();
		IDownstream plain = renderer(null, false);
		// A declared event yields a Recording, and the same manager returns that same instance
		// again.
		IInteractionHandler h = man.getEventInteraction(plain, event("test.drag", null, null));
		assertSame(Recording.class, h.getClass());
		assertSame(h, man.getEventInteraction(plain, event("test.drag", null, null)));
		// An undeclared event, and a handler whose initialisation fails, both give null.
		assertNull(man.getEventInteraction(plain, event("undeclared", null, null)));
		assertNull(man.getEventInteraction(plain, event("test.off", null, null)));
		// For a renderer that does not represent, test.represent yields the shared no-action
		// handler; a representing renderer gets a real Recording.
		assertSame(NoActionHandler.getInstance(), man.getEventInteraction(plain, event("test.represent", null, null)));
		assertSame(Recording.class, new InteractionHandlerManager().getEventInteraction(renderer(null, true), event("test.represent", null, null)).getClass());
		// A special lookup for test.drag returns SpecialConstr, and one for fullscreen still finds
		// a constructor.
		assertTrue(InteractionHandlerFactory.getInstance().getHandlerConstr("special", "test.drag") instanceof SpecialConstr);
		assertTrue(InteractionHandlerFactory.getInstance().getHandlerConstr("special", "fullscreen") != null);

		Recording r = (Recording) h;
		assertEquals(Update.None, r.handleEvent(event("test.drag", EventDiscardInfo.Start, new JSONObject("{xPos:1,yPos:2}")), null, null));
		// Progress adds the drag to the position: 1+3 and 2+4 give 4,6.
		assertEquals(Update.Single, r.handleEvent(event("test.drag", EventDiscardInfo.Progress, new JSONObject("{xPos:1,yPos:2,xDrag:3,yDrag:4}")), null, null));
		// End ignores its payload, so a plain string is accepted.
		r.handleEvent(event("test.drag", EventDiscardInfo.End, "no json"), null, null);
		// Missing x and y ticks read as zero, giving single 5,6 with 0,0,-1.
		assertEquals(Update.Linked, r.handleEvent(event("test.drag", EventDiscardInfo.Single, new JSONObject("{xPos:5,yPos:6,zTicks:-1}")), null, null));
		// A non-JSON single payload, and an event without discard info, both give None and add
		// nothing to seen.
		assertEquals(Update.None, r.handleEvent(event("test.drag", EventDiscardInfo.Single, "direct"), null, null));
		assertEquals(Update.None, r.handleEvent(event("test.drag", null, null), null, null));
		assertEquals(List.of("start 1,2", "progress 4,6", "end", "single 5,6 0,0,-1"), r.seen);
	}

	@Test
	public void aHandlerIsUsedOnlyOnceInitialised() throws Exception {
		InteractionHandlerManager man = new InteractionHandlerManager();
		IDownstream plain = renderer(null, false);
		IInteractionHandler[] got = new IInteractionHandler[2];
		// The first thread enters the slow initialisation and stays there.
		Thread first = new Thread(() -> got[0] = man.getEventInteraction(plain, event("test.slow", null, null)));
		first.start();
		slowEntered.await();
		Thread second = new Thread(() -> got[1] = man.getEventInteraction(plain, event("test.slow", null, null)));
		second.start();
		while (second.isAlive() && second.getState() != Thread.State.BLOCKED) Thread.sleep(1);
		slowRelease.countDown();
		first.join(5000);
		second.join(5000);
		assertNotNull(got[1]);
		// Both threads get the same instance, so it was built once and handed out only after its
		// initialisation ended.
		assertSame(got[0], got[1]);
	}

	@Test
	public void actionsAreBuiltForEveryActionType() {
		InteractionHandlerFactory f = InteractionHandlerFactory.getInstance();
		JSONObject next = f.createAction("pg.next", "s", "3", 1, null, "r1");
		assertEquals("event", next.getString("type"));
		// The destination is built from channel 3, giving ch.3.pg.handler.
		assertEquals("ch.3.pg.handler", next.getJSONObject("event").getString("destination"));
		assertEquals("next", next.getJSONObject("event").getString("payload"));
		assertEquals("back", f.createAction("pg.back", "s", "3", 1, null, "r1").getJSONObject("event").getString("payload"));
		// pg.next actions carry close set to true.
		assertTrue(next.getBoolean("close"));
		JSONObject drag = f.createAction("test.drag", "s", "3", 1, null, "r1");
		// test.drag gives a drag action whose progress mode is zoom.
		assertTrue(drag.getBoolean("drag"));
		assertEquals("zoom", drag.getString("progress"));
		// act.url takes its url from CineDest.
		assertEquals("/cine", f.createAction("act.url", "s", "3", 1, null, "r1").getString("url"));
		assertEquals("act.popup", f.createAction("act.popup", "s", "3", 1, null, "r1").getJSONObject("event").getString("name"));
		assertEquals("combined.mpr", f.createAction("act.mpr", "s", "3", 1, null, "r1").getString("type"));
		assertEquals("mprthickness", f.createAction("act.thick", "s", "3", 1, null, "r1").getString("type"));
		JSONObject client = f.createAction("act.client", "s", "3", 1, null, "r1");
		assertEquals("measure", client.getString("type"));
		assertEquals("act.client", client.getString("name"));
		// An undeclared name yields null.
		assertNull(f.createAction("undeclared", "s", "3", 1, null, "r1"));
	}

	@Test
	public void mappedHandlerSendsToTheDisplaySet() {
		// The listener must be registered before the send; closing it unregisters the path for
		// later tests.
		try (Host back = Host.listen("ch.2.ui.ds.1.back")) {
			IInteractionHandler h = new InteractionHandlerManager().getEventInteraction(renderer(null, false), event("test.mapped", null, null));
			assertEquals(Update.Single, h.handleEvent(event("test.mapped", null, new InteractionHandlerMapped.IInteractionStart() {
			}), null, null));
			assertEquals("mapped", back.names());
			assertEquals(EventDiscardInfo.End, back.received.get(0).getDiscardInfo());
		}
	}

	@Test
	public void fullScreenTogglesOnTheGuiHandler() {
		try (Host gui = Host.listen("ch.2.gui.handler")) {
			IInteractionHandler h = new InteractionHandlerManager().getEventInteraction(renderer(null, false), event("fullscreen", null, null));
			for (int i = 0; i < 2; i++) {
				// Sent twice: the first send names display set 1 with ibxNr 4 and the second names
				// -1, so the full-screen handler toggles between the two.
				h.handleEvent(event("fullscreen", EventDiscardInfo.Single, new JSONObject("{ibxNr:4}")), null, null);
			}
			assertEquals("disp.fullscreen,disp.fullscreen", gui.names());
			assertEquals(1, ((JSONObject) gui.received.get(0).getPayload()).getInt("dsNr"));
			assertEquals(4, ((JSONObject) gui.received.get(0).getPayload()).getInt("ibxNr"));
			assertEquals(-1, ((JSONObject) gui.received.get(1).getPayload()).getInt("dsNr"));
		}
	}

	@Test
	public void mouseInteractionsComeBackAsActions() {
		// An empty sync result, here from event id 0, receives the mouse settings.
		IResultInfo result = EventManager.getInstance().createEvent(0).sendSync();
		InteractionUiFactory.getInstance().applyMouseInteraction(new InteractionHandlerManager(), renderer(null, false), "meta", result);
		@SuppressWarnings("unchecked")
		Map<String, JSONObject> mouse = (Map<String, JSONObject>) result.get("Mouse");
		assertEquals("test.drag", mouse.get("default").getJSONObject("left").getJSONObject("event").getString("name"));
		assertEquals("fullscreen", mouse.get("cfg").getJSONObject("right").getJSONObject("event").getString("name"));
		// A second apply reuses the same Mouse map and adds no entries, so it still holds only
		// default and cfg.
		InteractionUiFactory.getInstance().applyMouseInteraction(new InteractionHandlerManager(), renderer(null, false), "meta", result);
		assertSame(mouse, result.get("Mouse"));
		assertEquals(2, mouse.size());
	}

	public static class ToolA extends ToolsAvailable {
		public ToolA() {
			super("a", false);
		}
	}

	public static class ToolB extends ToolsAvailable {
		public ToolB() {
			super("b", true);
		}
	}

	public static class ToolC extends ToolsAvailable {
		public ToolC() {
			super("c", false);
		}
	}

	/**
	 * Builds a hanging protocol whose private element 0x00951113 holds the excluded name, plus one
	 * display set with the given presentation group.
	 */
	static ContextMenuInfo menu(int presentationGroup, String excluded) {
		DicomObject hp = new BasicDicomObject();
		hp.putString(0x00950010, VR.LO, "OTHER");
		hp.putString(0x00950011, VR.LO, "DALVELIA-HANGING");
		hp.putString(0x00951113, VR.CS, excluded);
		DicomObject ds = hp.putSequence(Tag.DisplaySetsSequence).addDicomObject(new BasicDicomObject());
		ds.putInt(Tag.DisplaySetPresentationGroup, VR.US, presentationGroup);
		return new ContextMenuInfo(null, new ImageSetContainer(hp), null, null);
	}

	/**
	 * Button names in array order, for list comparisons.
	 */
	static List<String> names(JSONArray buttons) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < buttons.length(); i++) names.add(buttons.getJSONObject(i).getString("name"));
		return names;
	}

	@Test
	public void buttonsAreSortedAndFiltered() {
		int toolsAccess = EventManager.getEventId("toolsAccess");
		// Tool a is true, b false and c conditional; the tools host answers toolsAccess by sending
		// c,d to tools.available, which lets c through.
		try (Host cfg = Host.config(Host.map("tools.a.available", "true", "tools.b.available", "false", "tools.c.available", "conditional"));
				Host tools = new Host((e, r) -> {
					if (e.getEventId() == toolsAccess) {
						IEvent answer = EventManager.getInstance().createEvent(EventManager.getEventId("toolsAvailable"));
						answer.setPayload("c,d");
						answer.setDestination(null, "tools.available");
						answer.sendSync();
					}
				}, "tools.handler")) {
			ButtonDescFactory f = ButtonDescFactory.getInstance();
			InteractionHandlerManager ihMan = new InteractionHandlerManager();
			IDownstream ren = renderer(null, false);
			JSONArray view = f.createButtons(ihMan, menu(2, "none"), ren, "meta", "view", "s");
			// With presentation group 2 both group buttons follow Full screen; with group 1 they
			// are left out.
			assertEquals(List.of("Full screen", "Previous presentation group", "Next presentation group"), names(view));
			JSONObject full = view.getJSONObject(0);
			// Enabled icons come as PNG data URLs, and hover icons as SVG data URLs under pl.
			assertTrue(full.getString("icon.enabled").startsWith("data:image/png;base64,"));
			assertTrue(full.getJSONObject("pl").getString("icon.hover").startsWith("data:image/svg+xml;base64,"));
			assertEquals("fullscreen", full.getJSONObject("action").getJSONObject("event").getString("name"));
			assertEquals("default", full.getString("cursor"));

			assertEquals("next", f.createButton(ihMan, menu(2, "none"), ren, "pg.next", "s").getJSONObject("action").getJSONObject("event").getString("payload"));
			// An excluded name gives no button, and a group button with presentation group 1 gives
			// none either.
			assertNull(f.createButton(ihMan, menu(2, "fullscreen"), ren, "fullscreen", "s"));
			assertNull(f.createButton(ihMan, menu(1, "none"), ren, "pg.next", "s"));
			assertEquals(List.of("Full screen"), names(f.createButtons(ihMan, menu(1, "none"), ren, "meta", "view", "s")));
			// Tool A is true, Tool B false, and Tool C conditional and listed by the tools
			// service, so A and C show.
			assertEquals(List.of("Tool A", "Tool C"), names(f.createButtons(ihMan, menu(1, "none"), ren, "meta", "tools", "s")));
			// An unknown menu gives an empty array.
			assertEquals(0, f.createButtons(ihMan, menu(1, "none"), ren, "unknown", "tools", "s").length());
		}
	}
}
