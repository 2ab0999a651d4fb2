/*
 * Links a trafo into a TrafoStack from an initial object and integer argument.
 */
package com.dalvelia.renderer.trafo;

public interface ILinkableTrafo
{
	Object linkTrafo(TrafoStack tStack, Object init, int arg);
}
