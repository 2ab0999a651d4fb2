package com.dalvelia.osgi;

/**
 * Creates the executable of a declared element only when asked for it.
 */
public class LazyConstr<T> {
	protected OSGIAccess access;
	protected String attribute;

	public LazyConstr(OSGIAccess access, String attribute) {
		this.access = access;
		this.attribute = attribute;
	}

	public T create() {
		return access.<T>createExecutable(attribute);
	}
}
