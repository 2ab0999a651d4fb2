/*
 * Builds blending descriptions from plugin attributes and files each one in a caller-supplied map
 * keyed by its prev name, so all blendings starting from one source share a list. createRuntime
 * works only through this side effect and returns null.
 */
package com.dalvelia.renderer.internal;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.renderer.IBlendingConstr;
import com.dalvelia.renderer.IBlendingDescr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlendingOSGIHandler implements IOSGIHandler<String, IBlendingDescr> {

	protected Map<String, List<BlendingDescr>> blends = new HashMap();
	
	
	public BlendingOSGIHandler(Map<String, List<BlendingDescr>> blends) {
		this.blends = blends;
	}
	

	public IBlendingDescr createRuntime(OSGIAccess access) {
		String prev = access.getAttribute("prev");
		String next = access.getAttribute("next");
		String mode = access.getAttribute("mode");
		// Without a class attribute, the description is still registered, but with no constructor.
		IBlendingConstr constr = access.getAttribute("class")!=null ? (IBlendingConstr)access.createExecutable("class") : null;
		
		BlendingDescr descr = new BlendingDescr(prev, next, mode, constr);
		
		// Lists are created on first use per prev name, and duplicates are kept, so the same entry
		// registered twice appears twice.
		List<BlendingDescr> blend = blends.get(descr.getPrev());
		if (blend == null) {
			blends.put(descr.getPrev(), blend=new ArrayList());
		}
		blend.add(descr);
		
		return null;
	}

	@Override
	public String getKey(OSGIAccess access) {
		return null;
	}
	
}
