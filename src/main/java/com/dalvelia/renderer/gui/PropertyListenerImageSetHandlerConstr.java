package com.dalvelia.renderer.gui;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.renderer.IImageSetHandler;
import com.dalvelia.renderer.IImageSetHandlerConstr;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.trafo.TrafoStack;

/**
 * Gives each filtered image set a fresh, empty property-listener handler; the id-based creation
 * path returns null.
 */
public class PropertyListenerImageSetHandlerConstr implements IImageSetHandlerConstr{
	@Override
	public IImageSetHandler createHandler(FilteredImageSet imgSet, TrafoStack trafo,IRenderer renderer,String chan) {
		return new PropertyListenerImageSetHandler();
	}

	@Override
	public IImageSetHandler createHandler(String id, IRenderer renderer,Object[] params) {
		// Callers of the id-based variant always receive null.
		return null;
	}
}
