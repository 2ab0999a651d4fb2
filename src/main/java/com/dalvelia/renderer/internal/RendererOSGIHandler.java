/*
 * Turns each renderer plugin entry into a RendererDescr and files it in three caller-supplied
 * indexes, keyed by input, output and method name, so callers can look renderers up by any of
 * them. The constructor class is not loaded here but wrapped in a lazy constructor. createRuntime
 * works only through these shared maps and returns null.
 */
package com.dalvelia.renderer.internal;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.LazyConstr;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.renderer.IRendererConstr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RendererOSGIHandler implements IOSGIHandler<String, RendererDescr> {

	protected Map<String, List<RendererDescr>> inSortedRenderer = new HashMap();
	protected Map<String, List<RendererDescr>> outSortedRenderer = new HashMap();
	protected Map<String, List<RendererDescr>> methodSortedRenderer = new HashMap();
	
	
	public RendererOSGIHandler(Map<String, List<RendererDescr>> inSortedRenderer, Map<String, List<RendererDescr>> outSortedRenderer, Map<String, List<RendererDescr>> methodSortedRenderer) {
		this.inSortedRenderer = inSortedRenderer;
		this.outSortedRenderer = outSortedRenderer;
		this.methodSortedRenderer = methodSortedRenderer;
	}
	
	
	public RendererDescr createRuntime(OSGIAccess access) {
		LazyConstr<IRendererConstr> lazyConstr = access.createLazyConstr("class");
		
		RendererDescr descr = new RendererDescr(lazyConstr, access.getAttribute("in"), access.getAttribute("out"), access.getAttribute("method"));
		
		// Each index holds one list per name, created on first use, and every description lands
		// once in each of the three maps. A missing attribute becomes a null key, which HashMap
		// accepts.
		List<RendererDescr> inList = inSortedRenderer.get(descr.getIn());
		if (inList == null) {
			inSortedRenderer.put(descr.getIn(), inList=new ArrayList());
		}
		inList.add(descr);
		
		List<RendererDescr> outList = outSortedRenderer.get(descr.getOut());
		if (outList == null) {
			outSortedRenderer.put(descr.getOut(), outList=new ArrayList());
		}
		outList.add(descr);
		
		List<RendererDescr> methodList = methodSortedRenderer.get(descr.getMethod());
		if (methodList == null) {
			methodSortedRenderer.put(descr.getMethod(), methodList=new ArrayList());
		}
		methodList.add(descr);
		
		return null;
	}

	@Override
	public String getKey(OSGIAccess access) {
		return null;
	}
	
}
