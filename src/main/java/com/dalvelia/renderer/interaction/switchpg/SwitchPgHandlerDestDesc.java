/*
 * Builds the destination from the channel alone; for example, channel "7" gives "ch.7.pg.handler".
 */
package com.dalvelia.renderer.interaction.switchpg;

import com.dalvelia.renderer.gui.IButtonDescDest;

public class SwitchPgHandlerDestDesc implements IButtonDescDest {

	@Override
	public String getDestination(String sessionId, String chan, int dsNr) {
		return new StringBuilder().append("ch.").append(chan).append(".pg.handler").toString();
	}

}
