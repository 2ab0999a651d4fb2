/*
 * Blocks until loading ends; ImageSetLoadedSync returns true only on full success.
 */
package com.dalvelia.renderer;

public interface ILoadCompletedSync 
{
	public boolean waitForCompletion();
}
