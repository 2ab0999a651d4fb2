/*
 * Picks a resampler for a render type from constructors that OSGi extensions register. The
 * constructor hands the shared map to ResamplerOSGIHandler, which fills it. createResampler
 * returns null when the type is unknown or when no constructor accepts the pixel container.
 */
package com.dalvelia.renderer.resampler;

import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.IResampler;
import com.dalvelia.renderer.IResamplerConstr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResamplerFactory {
	protected static final ResamplerFactory instance = new ResamplerFactory();

	public static ResamplerFactory getInstance() {
		return instance;
	}

	protected Map<String, List<IResamplerConstr>> resamplers = new HashMap<String, List<IResamplerConstr>>();

	protected ResamplerFactory() {
		OSGIFactory.createExtensionsMap(IResamplerConstr.ExtPt, new ResamplerOSGIHandler(resamplers));
	}

	public IResampler createResampler(String renType, IPixelContainer cont) {
		List<IResamplerConstr> available = resamplers.get(renType);
		if (available == null) {
			return null;
		}
		// Constructors are tried in list order and the first non-null result wins, so registration
		// order decides priority.
		for (int i = 0; i < available.size(); i++) {
			IResampler resampler = available.get(i).create(cont);
			if (resampler != null) {
				return resampler;
			}
		}
		return null;
	}
}
