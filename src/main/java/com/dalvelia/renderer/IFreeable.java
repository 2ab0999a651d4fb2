/*
 * Accepts a BufferedImage handed back through free.
 */
package com.dalvelia.renderer;

import java.awt.image.BufferedImage;

public interface IFreeable 
{
	public void free(BufferedImage bi);
}
