/*
 * Supplies a renderer state and accepts Tf JSON updates for it.
 */
package com.dalvelia.renderer.state;

import org.json.JSONObject;

public interface IRendererStateProvider
{
	IRendererState getRendererState();
	void updateTF(JSONObject tf);
}
