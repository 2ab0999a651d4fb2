/*
 * Supplies the fixed payload "back" for a button, whatever the display set or renderer.
 */
package com.dalvelia.renderer.interaction.switchpg;

import com.dalvelia.renderer.gui.IButtonDescPayload;

public class SwitchPgHandlerBackPayloadDescr implements IButtonDescPayload {

	@Override
	public String getPayload(int dsNr, String rendererId) {
		return "back";
	}

}
