/*
 * Gathers image-set handler constructors once, from the IImageSetHandlerConstr extension point
 * through ImageSetHandlerOSGIHandler, into a list held by the shared instance. It then asks those
 * constructors, in list order, to build handlers either for a filtered image set or for a named
 * type.
 */
package com.dalvelia.renderer.imageset;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.IImageSetHandler;
import com.dalvelia.renderer.IImageSetHandlerConstr;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.util.ArrayList;
import java.util.List;

public class ImageSetHandlerFactory {

	protected static final ImageSetHandlerFactory instance = new ImageSetHandlerFactory();
	
	public static ImageSetHandlerFactory getInstance() {
		return instance;
	}
	
	protected List<IImageSetHandlerConstr> handlerConstrs;
	
	public ImageSetHandlerFactory() {
		handlerConstrs = OSGIFactory.createExtensionsList(IImageSetHandlerConstr.ExtPt, new ImageSetHandlerOSGIHandler());
	}
	
	/**
	 * Every constructor is asked, and those returning null are skipped, so the result may be empty
	 * and keeps the constructors' order.
	 */
	public List<IImageSetHandler> createHandlers(FilteredImageSet imgSet, TrafoStack trafo, IRenderer renderer, String chan) {
		List<IImageSetHandler> handlers = new ArrayList<IImageSetHandler>(handlerConstrs.size());
		for( int i = 0; i < handlerConstrs.size(); i++ ) {
			IImageSetHandler handler = handlerConstrs.get(i).createHandler(imgSet, trafo, renderer, chan);
			if( handler != null )
				handlers.add(handler);
		}
		return handlers;
	}
	
	/**
	 * The first non-null result wins, so list order decides between constructors that accept the
	 * same type; returns null when none does.
	 */
	public IImageSetHandler createHandler(String type, IRenderer renderer, Object[] params) {
		for( int i = 0; i < handlerConstrs.size(); i++ ) {
			IImageSetHandler handler = handlerConstrs.get(i).createHandler(type, renderer, params);
			if( handler != null )
				return handler;
		}
		return null;
	}
	
}
