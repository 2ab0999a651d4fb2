/*
 * Tells OSGIFactory how to turn an extension element into an IImageSetProcessor: the runtime
 * object is built by createExecutable from the element's "class" entry, and no key is supplied.
 */
package com.dalvelia.renderer.imageset;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.renderer.IImageSetProcessor;

public class ImageSetProcessorOSGIHandler implements IOSGIHandler<Object, IImageSetProcessor> {

	@Override
	public Object getKey(OSGIAccess access) {
		return null;
	}

	@Override
	public IImageSetProcessor createRuntime(OSGIAccess access) {
		return access.<IImageSetProcessor>createExecutable("class");
	}

}
