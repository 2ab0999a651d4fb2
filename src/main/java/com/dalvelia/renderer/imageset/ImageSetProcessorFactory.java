/*
 * Loads the IImageSetProcessor extensions once, through ImageSetProcessorOSGIHandler, when the
 * static instance is built, and returns that same list object on each getProcessors call.
 */
package com.dalvelia.renderer.imageset;

import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.IImageSetProcessor;

import java.util.List;

public class ImageSetProcessorFactory {

	protected static final ImageSetProcessorFactory instance = new ImageSetProcessorFactory();
	
	public static ImageSetProcessorFactory getInstance() {
		return instance;
	}
	
	protected List<IImageSetProcessor> processors;
	
	public ImageSetProcessorFactory() {
		processors = OSGIFactory.createExtensionsList(IImageSetProcessor.ExtPt, new ImageSetProcessorOSGIHandler());
	}
	
    public List<IImageSetProcessor> getProcessors() {
    	return processors;
    }
	
}
