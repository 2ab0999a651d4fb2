/*
 * Supplies a TrafoStack and is notified when that stack changes.
 */
package com.dalvelia.renderer.trafo;

public interface ITrafoStackProvider
{
	TrafoStack getTrafoStack();
	void tStackUpdated();
}
