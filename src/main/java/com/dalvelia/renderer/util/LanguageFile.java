/*
 * Holds one shared table of German and English display strings and looks them up by locale tag and
 * string key.
 */
package com.dalvelia.renderer.util;

import java.util.HashMap;
import java.util.Map;

public class LanguageFile {
	private static LanguageFile instance = new LanguageFile();

	public static LanguageFile getInstance() {
		return instance;
	}

	protected Map<String, String> de = new HashMap<String, String>();
	protected Map<String, String> en = new HashMap<String, String>();

	private LanguageFile() {
		// The key is the plain hex text "280030" of the constant, the form MarkupDrawing reads
		// after an "@".
		de.put(Integer.toHexString(0x280030), "Pixel Größe");

		en.put(Integer.toHexString(0x280030), "Pixel spacing");
	}

	public String getValue(String lang, String key) {
		// Only the exact tag "de_DE" selects German; any other value, null included, falls back to
		// English.
		if ("de_DE".equals(lang))
			return de.get(key);
		else
			return en.get(key);
	}

}
