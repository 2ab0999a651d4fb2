/*
 * Interaction handler factory that ignores the renderer argument and hands every caller the same
 * shared do-nothing handler.
 */
package com.dalvelia.renderer.interaction.none;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;

public class NoActionHandlerConstr extends InteractionHandlerConstr {

	@Override
	public IInteractionHandler createInteractionHandler(IDownstream ren) {
		return NoActionHandler.getInstance();
	}

}
