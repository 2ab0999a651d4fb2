/*
 * Loads image resources through a caller-supplied class loader and returns them as base64 data
 * URLs. Each result is cached per loader and file name, so a found resource is read only once. A
 * name without an extension of its own gets ext appended, and hover lookups prefer a sibling file
 * with _hover inserted before the extension.
 */
package com.dalvelia.icons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Icons read from class path resources as data URLs.
 */
public class IconsAccess implements IIconsCache {
	protected static final IconsAccess instance = new IconsAccess();

	public static IIconsCache getIcons() {
		return instance;
	}

	protected final Map<String, String> cache = new ConcurrentHashMap<String, String>();

	public String getEnabledAsString(ClassLoader loader, String name, String ext) {
		// A dot after the last slash counts as an extension: "img/a.png" is kept as is, while
		// "img.v2/a" becomes "img.v2/a." + ext.
		return load(loader, name.lastIndexOf('.') > name.lastIndexOf('/') ? name : name + "." + ext);
	}

	public String getHoverAsString(ClassLoader loader, String name, String ext) {
		String file = name.lastIndexOf('.') > name.lastIndexOf('/') ? name : name + "." + ext;
		int dot = file.lastIndexOf('.');
		// "icons/save.png" becomes "icons/save_hover.png"; without that resource the plain file is
		// loaded.
		String hover = file.substring(0, dot) + "_hover" + file.substring(dot);
		return loader.getResource(hover) != null ? load(loader, hover) : load(loader, file);
	}

	protected String load(ClassLoader loader, String file) {
		// The loader's identity hash keeps equal file names from different loaders apart in the
		// cache.
		String key = System.identityHashCode(loader) + ":" + file;
		String url = cache.get(key);
		if (url == null) {
			try (InputStream in = loader.getResourceAsStream(file)) {
				// A missing resource or a read error returns null without caching, so the next
				// call tries again.
				if (in == null) return null;
				// The MIME subtype is the extension, except for svg: png gives image/png and svg
				// gives image/svg+xml.
				String type = file.endsWith(".svg") ? "svg+xml" : file.substring(file.lastIndexOf('.') + 1);
				url = "data:image/" + type + ";base64," + Base64.getEncoder().encodeToString(in.readAllBytes());
			} catch (IOException e) {
				return null;
			}
			cache.put(key, url);
		}
		return url;
	}
}
