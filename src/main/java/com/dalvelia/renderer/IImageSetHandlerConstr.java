/*
 * Builds image set handlers, either for a filtered image set with its transform stack, renderer
 * and channel, or from a facet, node and path.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.renderer.trafo.TrafoStack;

public interface IImageSetHandlerConstr 
{
	public static final String ExtPt = "com.dalvelia.renderer.ImageSetHandler";
	
	public IImageSetHandler createHandler(FilteredImageSet imgSet, TrafoStack trafo, IRenderer renderer, String chan);
	public IImageSetHandler createHandler(String facet, IRenderer node, Object[] path);
}
