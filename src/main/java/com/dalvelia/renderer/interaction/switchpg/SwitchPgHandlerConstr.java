/*
 * Interaction handler factory that returns null for every renderer, so it yields no handler object
 * of its own.
 */
package com.dalvelia.renderer.interaction.switchpg;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;

public class SwitchPgHandlerConstr extends InteractionHandlerConstr {

	@Override
	public IInteractionHandler createInteractionHandler(IDownstream ren) {
		return null;
	}

}
