package com.dalvelia.renderer;

import java.util.Map;

/** Transition between two frames.
 */
public interface IBlending 
{
	/** Perform animation step.
	 */
	public Map<String, Object> blend(double p);
	/**
	 * Frames are produced by blend(p) after init.
	 */
	public void init(Object data);
}
