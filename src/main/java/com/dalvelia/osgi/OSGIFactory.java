/*
 * Scans every plugin.xml resource the context class loader can see, collects the direct child
 * elements of each extension whose point attribute matches, and passes each one to an IOSGIHandler
 * that builds a runtime object. The three public entry points differ only in what they keep: a
 * keyed map in class path order, a list, or nothing. If a handler throws a RuntimeException, only
 * that element is skipped, with a warning. A file that cannot be read is logged, and the remaining
 * files are still read.
 */
package com.dalvelia.osgi;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the extensions declared in every plugin.xml on the class path.
 */
public class OSGIFactory {
	protected static final Logger log = LoggerFactory.getLogger(OSGIFactory.class);

	public static <K, V> Map<K, V> createExtensionsMap(String point, IOSGIHandler<K, V> handler) {
		Map<K, V> map = new LinkedHashMap<K, V>();
		for (OSGIAccess access : getElements(point)) {
			V runtime = createRuntime(access, handler);
			if (runtime != null) {
				// getKey runs only for a non-null runtime; a repeated key replaces the value but
				// keeps the position of its first insertion.
				map.put(handler.getKey(access), runtime);
			}
		}
		return map;
	}

	public static <K, V> List<V> createExtensionsList(String point, IOSGIHandler<K, V> handler) {
		List<V> list = new ArrayList<V>();
		for (OSGIAccess access : getElements(point)) {
			V runtime = createRuntime(access, handler);
			if (runtime != null) {
				list.add(runtime);
			}
		}
		return list;
	}

	/**
	 * For handlers that do their work inside createRuntime; the results are dropped.
	 */
	public static <V> void handleExtensions(String point, IOSGIHandler<?, V> handler) {
		for (OSGIAccess access : getElements(point)) {
			createRuntime(access, handler);
		}
	}

	/**
	 * Null covers both a handler that returned null and one that threw; every caller skips null.
	 */
	protected static <V> V createRuntime(OSGIAccess access, IOSGIHandler<?, V> handler) {
		try {
			return handler.createRuntime(access);
		} catch (RuntimeException e) {
			log.warn("Skipping extension: " + e.getMessage());
			return null;
		}
	}

	/** The elements of all extensions of the point, in class path order. */
	protected static List<OSGIAccess> getElements(String point) {
		List<OSGIAccess> elements = new ArrayList<OSGIAccess>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Falls back to this class's loader when the thread has no context loader.
		if (loader == null) loader = OSGIFactory.class.getClassLoader();
		try {
			for (URL url : Collections.list(loader.getResources("plugin.xml"))) {
				try (InputStream in = url.openStream()) {
					NodeList exts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
					for (int i = 0; i < exts.getLength(); i++) {
						Element ext = (Element) exts.item(i);
						if (!point.equals(ext.getAttribute("point"))) continue;
						// Only direct element children are taken; text and comment nodes between
						// them are passed over, and deeper elements are not collected here.
						for (Node n = ext.getFirstChild(); n != null; n = n.getNextSibling()) {
							if (n instanceof Element) elements.add(new OSGIAccess((Element) n, loader));
						}
					}
				} catch (Exception e) {
					// A failure in one file is logged, and the scan goes on with the next URL.
					log.error("Cannot read " + url, e);
				}
			}
		} catch (Exception e) {
			// Reached when getResources itself fails; the list is then still empty.
			log.error("Cannot read plugin.xml", e);
		}
		return elements;
	}
}
