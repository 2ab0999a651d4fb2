package com.dalvelia.renderer;

import java.util.Map;

/**
 * Implemented by nodes that can produce a secondary capture of their image.
 */
public interface ICaptureable 
{
	/** Capture the image to be shown.
	 */
	public Map<String, Object> doSecondaryCapture(Map<String, Object> params) throws Exception;
}
