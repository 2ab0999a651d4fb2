/*
 * Supplies one shared interaction handler that ignores every event: handleEvent reports no update
 * and leaves the undo and result info untouched.
 */
package com.dalvelia.renderer.interaction.none;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandler;

public class NoActionHandler extends InteractionHandler {
	
	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	protected static final NoActionHandler instance = new NoActionHandler();
	
	public static NoActionHandler getInstance() {
		return instance;
	}
	
	private NoActionHandler() {
		
	}

	
	@Override
	public IInteractionHandler.Update handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		return IInteractionHandler.Update.None;
	}

}
