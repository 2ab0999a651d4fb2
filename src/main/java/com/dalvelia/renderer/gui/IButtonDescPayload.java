/*
 * Produces a payload string for a button from its order and action.
 */
package com.dalvelia.renderer.gui;

public interface IButtonDescPayload {
	public String getPayload(int order,String action);
}
