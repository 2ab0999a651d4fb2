/*
 * Creates a resampler for a pixel container, registered under ExtPt.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.IPixelContainer;

public interface IResamplerConstr 
{
	public static final String ExtPt = "com.dalvelia.renderer.ResamplerProvider";
	
	public IResampler create(IPixelContainer pixels);
}
