/*
 * Creates a frameable sized to the given width and height.
 */
package com.dalvelia.renderer;

public interface IFrameableProvider 
{
	public IFrameable createFrameable(int width, int height);
}
