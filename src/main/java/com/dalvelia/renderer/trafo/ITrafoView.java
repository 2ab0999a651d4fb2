/*
 * A view blended between neighbouring stacks by ratio; apply does nothing unless overridden.
 */
package com.dalvelia.renderer.trafo;

public interface ITrafoView
{
	void blend(TrafoStack prev, TrafoStack next, TrafoStack prevPrev, TrafoStack nextNext, ITrafoView prevView, ITrafoView nextView, double ratio);
	
	default void apply(ITrafoView trafo){}
}
