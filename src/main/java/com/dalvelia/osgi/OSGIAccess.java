/*
 * Wraps a DOM element together with the class loader used for the classes it names. Attributes and
 * same-named child elements are read from the element, and createExecutable instantiates a class
 * named in an attribute through that loader using its public no-argument constructor.
 */
package com.dalvelia.osgi;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element declared in an extension of a plugin.xml.
 */
public class OSGIAccess {
	protected Element element;
	protected ClassLoader loader;

	public OSGIAccess(Element element, ClassLoader loader) {
		this.element = element;
		this.loader = loader;
	}

	public String getAttribute(String name) {
		// An absent attribute gives null rather than the empty string that DOM getAttribute
		// returns.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public OSGIAccess[] getChildren(String name) {
		List<OSGIAccess> children = new ArrayList<OSGIAccess>();
		// Only direct element children whose node name matches exactly are returned, in document
		// order, and they share the parent's loader.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				children.add(new OSGIAccess((Element) n, loader));
			}
		}
		return children.toArray(new OSGIAccess[children.size()]);
	}

	@SuppressWarnings("unchecked")
	public <T> T createExecutable(String attribute) {
		String className = getAttribute(attribute);
		try {
			// forName with true runs static initializers. An absent attribute makes className
			// null, which fails and surfaces as IllegalStateException "Cannot create null". A
			// wrong type fails only at the caller, because the cast is unchecked.
			return (T) Class.forName(className, true, loader).getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			throw new IllegalStateException("Cannot create " + className, e);
		}
	}

	/**
	 * Nothing is loaded until create is called, and every create call builds a new instance.
	 */
	public <T> LazyConstr<T> createLazyConstr(String attribute) {
		return new LazyConstr<T>(this, attribute);
	}
}
