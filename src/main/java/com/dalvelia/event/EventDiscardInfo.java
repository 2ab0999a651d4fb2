/*
 * Four phase tags an event can carry, read and set through IEvent.
 */
package com.dalvelia.event;

public enum EventDiscardInfo {
	Start, Progress, End, Single
}
