/*
 * Initialises a post renderer with its parent, upstream pool, parameters and configuration.
 */
package com.dalvelia.renderer;

import java.util.Map;

public interface IPostRendererConstr 
{
	void init(IRenderer parent, IUpstream pool, Map<String, Object> params, Object... config);
}
