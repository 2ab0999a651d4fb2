/*
 * A renderer that owns children added through add and has its own size, memory pool, index and
 * update path; it passes parameters to a child selected by index.
 */
package com.dalvelia.renderer;

import com.dalvelia.renderer.mem.bi.BIPool;

import java.util.Map;

public interface IUpstream extends IRenderer
{
	public int getWidth();
	public int getHeight();
	public BIPool getMemPool();
	public void add(IDownstream renderer);
	public void setIndex(int index);
	public void setUpdatePath(String path);
	public void processChildrenParams(int index, Map<String, Object> params, Object... config);
}
