/*
 * A renderer node that handles events, paints into RenderingContent, takes a size and visibility,
 * and reports its id, index, display-set number and channel. setState switches among the three
 * state classes below and returns a sync object that callers can wait on.
 */
package com.dalvelia.renderer;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.renderer.state.IRendererStateProvider;
import com.dalvelia.renderer.trafo.ITrafoStackProvider;

import org.json.JSONObject;

public interface IRenderer extends IEventHandler
{
	/**
	 * Values 0 to 2, passed to setState as viewStateClass.
	 */
	public static final int StateLightweight = 0;
	public static final int StateLoadPixel = 1;
	public static final int StatePixelLoaded = 2;
	
	public ILoadCompletedSync setState(int viewStateClass);
	
	public void updateRequest();	
	public default void updateRequest(EventDiscardInfo discardInfo) { updateRequest(); }
	public void paint(RenderingContent target);
	public void finish();
	
	public String getRendererId();
	public int getIndex();
	public int getDisplaySetNr();
	public String getChannel();
	
	public void setSize(int w, int h, JSONObject content);
	public void setVisible(boolean visible);
	public boolean isVisible();
	public boolean isRepresent();
	
	/**
	 * Both defaults return this renderer cast to the interface when it implements that interface,
	 * and null otherwise, so callers need no instanceof check.
	 */
	public default ITrafoStackProvider getTrafoStackProvider() { return this instanceof ITrafoStackProvider ? ((ITrafoStackProvider)this) : null; }
	public default IRendererStateProvider getRendererStateProvider() { return this instanceof IRendererStateProvider ? ((IRendererStateProvider)this) : null; }
}
