/*
 * Collects resampler constructors from OSGi extensions into a list per rentype attribute, stored
 * in the map it shares with ResamplerFactory.
 */
package com.dalvelia.renderer.resampler;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.renderer.IResamplerConstr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResamplerOSGIHandler implements IOSGIHandler<String, List<IResamplerConstr>> {
	protected Map<String, List<IResamplerConstr>> resamplers;

	public ResamplerOSGIHandler(Map<String, List<IResamplerConstr>> resamplers) {
		this.resamplers = resamplers;
	}

	@Override
	public String getKey(OSGIAccess access) {
		return null;
	}

	@Override
	public List<IResamplerConstr> createRuntime(OSGIAccess access) {
		// Extensions with the same rentype are appended to one list, in the order they are
		// processed.
		String renType = access.getAttribute("rentype");
		List<IResamplerConstr> resampler = resamplers.get(renType);
		if (resampler == null) {
			resamplers.put(renType, resampler = new ArrayList<IResamplerConstr>());
		}
		resampler.add((IResamplerConstr) access.createExecutable("class"));
		// The created constructor reaches callers only through the shared map, not through this
		// return value.
		return null;
	}
}
