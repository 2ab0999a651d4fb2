package com.dalvelia.renderer;

import java.util.Map;

/**
 * Creates a renderer from an upstream pool, parameters and configuration; getUI is null unless
 * overridden.
 */
public interface IRendererConstr 
{
	public static final String ExtPt = "com.dalvelia.renderer.RendererNode";
	
	public IRenderer createRenderer(IUpstream pool, Map<String, Object> params, Object... config);
	public default String getUI() { return null; };
}
