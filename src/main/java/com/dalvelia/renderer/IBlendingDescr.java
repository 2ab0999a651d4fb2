/*
 * Names a blend's prev and next states and its mode.
 */
package com.dalvelia.renderer;

public interface IBlendingDescr 
{
	public static final String ExtPt = "com.dalvelia.renderer.BlendingProvider";
	
	public String getPrev();
	public String getNext();
	public String getMode();
}
