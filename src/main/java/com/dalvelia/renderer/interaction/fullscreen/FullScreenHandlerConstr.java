/*
 * Creates a FullScreenHandler bound to the channel and display set number of the given downstream.
 */
package com.dalvelia.renderer.interaction.fullscreen;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;

/**
 * Construct a fullscreenhandler
 */
public class FullScreenHandlerConstr extends InteractionHandlerConstr {

    @Override
    public IInteractionHandler createInteractionHandler(IDownstream ren) {
        return new FullScreenHandler(ren.getChannel(), ren.getDisplaySetNr());
    }

}
