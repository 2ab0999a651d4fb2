/*
 * A renderer fed by an upstream parent set through set, which reports ticket counters for pixel
 * and meta state and for updates.
 */
package com.dalvelia.renderer;

public interface IDownstream extends IRenderer, IFrameableProvider
{
	public void set(IUpstream parent);
	
	public int getStatePixTicket(); 
	public int getStateMetaTicket(); 
	public int getUpdatePixTicket();
	public int getUpdateMetaTicket();
	
	public default void incQualityTicket() {}
	
	/** Renderer type, null by default.
	 */
	public default String getRendererType() { return null; }
}
