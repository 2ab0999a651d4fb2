/*
 * A single shared bus that routes events by destination path. Providers register on paths. Events
 * created here are delivered either on the sender's thread or queued to one daemon thread, and
 * each provider of the path is called in registration order with one shared result object.
 * Persistent events are kept per path and event id, newest only, and replayed to providers that
 * register on the path later. A null path broadcasts to every registered provider. Event ids come
 * from a static registry that numbers names 0, 1, 2 and so on in first-seen order.
 */
package com.dalvelia.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event bus of the viewer session: events are delivered to the handler
 * providers registered on their destination path.
 */
public class EventManager {
	/**
	 * Two views of one registry: eventIds maps a name to its index in eventNames, and both change
	 * only inside the synchronized getEventId.
	 */
	protected static final Map<String, Integer> eventIds = new HashMap<String, Integer>();
	protected static final List<String> eventNames = new ArrayList<String>();
	protected static final EventManager instance = new EventManager();

	public static synchronized int getEventId(String name) {
		Integer id = eventIds.get(name);
		if (id == null) {
			eventIds.put(name, id = eventNames.size());
			eventNames.add(name);
		}
		return id;
	}

	public static synchronized String getEventName(int id) {
		// Unknown ids, negative ones included, give null.
		return id >= 0 && id < eventNames.size() ? eventNames.get(id) : null;
	}

	public static EventManager getInstance() {
		return instance;
	}

	/**
	 * Each call returns a new provider whose equality is by identity. Two providers for one
	 * handler therefore both receive each event, and unregister needs the very provider object
	 * that was registered.
	 */
	public static <T extends IEventHandler> IEventHandlerProvider<T> createEventHandlerProvider(final T handler) {
		return new IEventHandlerProvider<T>() {
			public T getHandler() {
				return handler;
			}
		};
	}

	public static IDiscardControl createDiscardControl() {
		return new IDiscardControl() {
		};
	}

	protected final String sessionId = UUID.randomUUID().toString();
	/**
	 * A LinkedHashSet keeps registration order per path and ignores a repeated registration of the
	 * same provider.
	 */
	protected final Map<String, Set<IEventHandlerProvider<?>>> paths = new HashMap<String, Set<IEventHandlerProvider<?>>>();
	protected final Map<String, Map<Integer, IEvent>> persistent = new HashMap<String, Map<Integer, IEvent>>();
	/**
	 * One daemon thread delivers async events one at a time in send order and does not keep the
	 * JVM alive, so events still queued at exit are never delivered.
	 */
	protected final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "EventManager-async");
		t.setDaemon(true);
		return t;
	});

	public String getSessionId() {
		return sessionId;
	}

	public void register(IEventHandlerProvider<?> prov, Set<String> paths) {
		for (String path : paths) {
			register(prov, path);
		}
	}

	public void register(IEventHandlerProvider<?> prov, String path) {
		List<IEvent> kept;
		// The replay list is copied under the lock and the handlers run outside it, so other
		// threads can register or send while replayed events are handled.
		synchronized (this) {
			paths.computeIfAbsent(path, p -> new LinkedHashSet<IEventHandlerProvider<?>>()).add(prov);
			Map<Integer, IEvent> events = persistent.get(path);
			kept = events != null ? new ArrayList<IEvent>(events.values()) : Collections.<IEvent>emptyList();
		}
		for (IEvent e : kept) {
			// Replayed events get null undo and a fresh result object that nobody reads.
			prov.getHandler().handleEvent(e, null, new ResultInfo());
		}
	}

	/**
	 * Removes the provider from every path; empty sets stay in the map and persistent events are
	 * kept.
	 */
	public synchronized void unregister(IEventHandlerProvider<?> prov) {
		for (Set<IEventHandlerProvider<?>> provs : paths.values()) {
			provs.remove(prov);
		}
	}

	public IEvent createEvent(int eventId) {
		return new Event(eventId);
	}

	/**
	 * Returns a copy, so handlers may register or unregister during delivery. For a null path, a
	 * provider on several paths appears only once.
	 */
	protected synchronized List<IEventHandlerProvider<?>> receivers(String path) {
		Set<IEventHandlerProvider<?>> provs = new LinkedHashSet<IEventHandlerProvider<?>>();
		if (path == null) {
			for (Set<IEventHandlerProvider<?>> p : paths.values()) {
				provs.addAll(p);
			}
		} else if (paths.containsKey(path)) {
			provs.addAll(paths.get(path));
		}
		return new ArrayList<IEventHandlerProvider<?>>(provs);
	}

	protected IResultInfo deliver(Event e) {
		// Only events that are persistent and have a path are stored, so broadcasts are never
		// replayed.
		if (e.persistent && e.path != null) {
			synchronized (this) {
				Map<Integer, IEvent> events = persistent.computeIfAbsent(e.path, p -> new LinkedHashMap<Integer, IEvent>());
				// Removing before putting moves a re-sent id to the end of the insertion order, so
				// replay follows the order of the latest sends.
				events.remove(e.eventId);
				events.put(e.eventId, e);
			}
		}
		// All receivers share this one object, so a later handler overwrites an earlier handler's
		// value under the same key.
		ResultInfo result = new ResultInfo();
		for (IEventHandlerProvider<?> prov : receivers(e.path)) {
			prov.getHandler().handleEvent(e, null, result);
		}
		return result;
	}

	/**
	 * Fields are read when delivery runs, not when the event is sent, so changes made after
	 * sendAsync may still reach the handlers.
	 */
	protected class Event implements IEvent {
		protected final int eventId;
		protected Object payload;
		protected IEventHandlerProvider<?> source;
		protected String path;
		protected boolean persistent;
		protected EventPriority priority = EventPriority.Normal;
		protected EventDiscardInfo discardInfo;

		protected Event(int eventId) {
			this.eventId = eventId;
		}

		public int getEventId() {
			return eventId;
		}

		public Object getPayload() {
			return payload;
		}

		public void setPayload(Object payload) {
			this.payload = payload;
		}

		public void setDestination(IEventHandlerProvider<?> source, String path) {
			this.source = source;
			this.path = path;
		}

		public IResultInfo sendSync() {
			return deliver(this);
		}

		/**
		 * Returns at once and discards the result; exceptions thrown by handlers stay on the async
		 * thread.
		 */
		public void sendAsync() {
			async.execute(() -> deliver(this));
		}

		public void setPersistent(boolean persistent) {
			this.persistent = persistent;
		}

		public void setPriority(EventPriority priority) {
			this.priority = priority;
		}

		public EventDiscardInfo getDiscardInfo() {
			return discardInfo;
		}

		public void setDiscardInfo(EventDiscardInfo discardInfo) {
			this.discardInfo = discardInfo;
		}
	}

	/**
	 * The accessors are synchronized because the same result may be written from the async thread
	 * and read by other threads.
	 */
	protected static class ResultInfo implements IResultInfo {
		protected final Map<String, Object> values = new HashMap<String, Object>();

		public synchronized Object get(String key) {
			return values.get(key);
		}

		public synchronized void put(String key, Object value) {
			values.put(key, value);
		}
	}
}
