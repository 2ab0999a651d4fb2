/*
 * Renderer state exposing an initial and a current Tf JSON object, which can be set or adjusted,
 * and linked to its provider.
 */
package com.dalvelia.renderer.state;

import org.json.JSONObject;

public interface IRendererState
{
	void setRendererProvider(IRendererStateProvider prov);
	
	JSONObject getInitialTf();
	JSONObject getTf();
	
	void setTf(JSONObject tf);
	void adjustTf(JSONObject tf);
}
