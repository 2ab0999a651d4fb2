/*
 * Base for frameables that keeps the frame size and an optional parameter map set through
 * putCustomParameter.
 */
package com.dalvelia.renderer;

import java.util.Map;

public abstract class Frameable implements IFrameable
{
	protected int width;
	protected int height;
	protected Map<String, Object> custom;
	
	public Frameable(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void putCustomParameter(Map<String, Object> custom)
	{
		this.custom = custom;
	}
	
	protected String getCompression()
	{
		// Falls back to "jpeg" when no map was set or the map has no compression entry.
		String compression = custom != null ? ((String)custom.get("compression")) : null;
		if (compression == null)
		{
			compression = "jpeg";
		}
		return compression;
	}
}
