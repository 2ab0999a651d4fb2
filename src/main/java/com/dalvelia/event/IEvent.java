/*
 * An event carries an id, a payload, a destination, persistence, priority and discard info;
 * sendSync returns a result and sendAsync returns nothing.
 */
package com.dalvelia.event;

public interface IEvent {
	int getEventId();

	Object getPayload();

	void setPayload(Object payload);

	void setDestination(IEventHandlerProvider<?> source, String path);

	IResultInfo sendSync();

	void sendAsync();

	void setPersistent(boolean persistent);

	void setPriority(EventPriority priority);

	EventDiscardInfo getDiscardInfo();

	void setDiscardInfo(EventDiscardInfo info);
}
