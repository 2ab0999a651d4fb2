/*
 * Two priority levels, passed to IEvent.setPriority.
 */
package com.dalvelia.event;

public enum EventPriority {
	Normal, High
}
