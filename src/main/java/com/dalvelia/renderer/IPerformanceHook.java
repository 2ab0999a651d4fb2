/*
 * Receives the target that collects timing values.
 */
package com.dalvelia.renderer;

public interface IPerformanceHook 
{
	public void setPerformanceTarget(IPerformanceTarget node);
}
