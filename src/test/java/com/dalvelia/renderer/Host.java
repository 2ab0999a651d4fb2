/*
 * Stands in for a viewer service on the event bus. The constructor registers the host through its
 * provider for the given paths. Each event it handles is appended to received and then passed,
 * with the result, to the answer callback. close unregisters the host, so tests use it in
 * try-with-resources to keep registrations from leaking into later tests. listen only records
 * events. config answers queryConfig events from the override map and falls back to ConfigAccess.
 * names joins the received event names for assertions.
 */
package com.dalvelia.renderer;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/** A host service of the viewer, registered on the event bus: records what it receives and answers. */
public class Host implements IEventHandler, AutoCloseable {
	public final List<IEvent> received = new CopyOnWriteArrayList<IEvent>();
	protected final BiConsumer<IEvent, IResultInfo> answer;
	/**
	 * Built in the field initializer, before the constructor registers it; close unregisters the
	 * same provider.
	 */
	protected final IEventHandlerProvider<Host> prov = EventManager.createEventHandlerProvider(this);

	public Host(BiConsumer<IEvent, IResultInfo> answer, String... paths) {
		this.answer = answer;
		EventManager.getInstance().register(prov, new HashSet<String>(Arrays.asList(paths)));
	}

	public static Host listen(String... paths) {
		return new Host((e, r) -> {
		}, paths);
	}

	/** The configuration service on cfg.handler: overrides first, then config.json. */
	public static Host config(Map<String, String> overrides) {
		int queryConfig = EventManager.getEventId("queryConfig");
		return new Host((e, r) -> {
			if (e.getEventId() != queryConfig) return;
			String key = (String) e.getPayload();
			// An override wins even when the configuration holds the key; the answer goes into the
			// result under the queried key.
			r.put(key, overrides.containsKey(key) ? overrides.get(key) : ConfigAccess.getConfig().getString(key));
		}, "cfg.handler");
	}

	/**
	 * Consecutive arguments become key and value, for example map("a","1","b","2") gives a=1 and
	 * b=2; an odd count throws on the last key.
	 */
	public static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new ConcurrentHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	public String names() {
		StringBuilder b = new StringBuilder();
		// Comma-separated in arrival order, for example two fullscreen events give
		// disp.fullscreen,disp.fullscreen.
		for (IEvent e : received) b.append(b.length() > 0 ? "," : "").append(EventManager.getEventName(e.getEventId()));
		return b.toString();
	}

	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		// The event is recorded before the callback runs, so it is kept even if the callback
		// throws.
		received.add(event);
		answer.accept(event, result);
	}

	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	public IDiscardControl provideAccessControl() {
		return null;
	}

	public void close() {
		EventManager.getInstance().unregister(prov);
	}
}
