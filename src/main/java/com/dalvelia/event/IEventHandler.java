/*
 * Callback contract for receivers on the event bus: one method per delivered event, one for undo,
 * and one supplying discard control.
 */
package com.dalvelia.event;

public interface IEventHandler {
	void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result);

	void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result);

	IDiscardControl provideAccessControl();
}
