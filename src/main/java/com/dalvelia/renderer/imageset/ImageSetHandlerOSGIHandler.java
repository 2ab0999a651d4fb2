/*
 * Tells OSGIFactory how to turn an extension element into an IImageSetHandlerConstr: the runtime
 * object is built by createExecutable from the element's "class" entry, and no key is supplied.
 */
package com.dalvelia.renderer.imageset;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.renderer.IImageSetHandlerConstr;

public class ImageSetHandlerOSGIHandler implements IOSGIHandler<Object, IImageSetHandlerConstr> {

	@Override
	public Object getKey(OSGIAccess access) {
		return null;
	}

	@Override
	public IImageSetHandlerConstr createRuntime(OSGIAccess access) {
		return access.<IImageSetHandlerConstr>createExecutable("class");
	}

}
