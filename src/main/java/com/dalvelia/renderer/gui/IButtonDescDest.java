/*
 * Maps a renderer type, section and order to a destination string.
 */
package com.dalvelia.renderer.gui;

public interface IButtonDescDest {
	public String getDestination(String renType,String secType,int order);
}
