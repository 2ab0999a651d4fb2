/*
 * Turns each plugin registration into a post-renderer constructor by instantiating the class named
 * in its class attribute; getKey supplies no key.
 */
package com.dalvelia.renderer.internal;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.renderer.IPostRendererConstr;

public class PostRendererConstrOSGIHandler implements IOSGIHandler<String, IPostRendererConstr> {

	@Override
	public IPostRendererConstr createRuntime(OSGIAccess access) {
		return (IPostRendererConstr)access.createExecutable("class");
	}


	@Override
	public String getKey(OSGIAccess access) {
		return null;
	}
	
}
