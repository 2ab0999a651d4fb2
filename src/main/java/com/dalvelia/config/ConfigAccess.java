/*
 * Lazily reads config.json from the class path into one JSONConfig root with an empty key, which
 * all callers share. The method is synchronized, so concurrent first calls build the root only
 * once. A missing resource gives an empty configuration. Unreadable or malformed JSON throws
 * IllegalStateException and leaves config null, so the next call tries again.
 */
package com.dalvelia.config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The viewer's configuration, read once from config.json on the class path.
 */
public class ConfigAccess {
	protected static IConfig config;

	public static synchronized IConfig getConfig() {
		if (config == null) {
			JSONObject json = new JSONObject();
			try (InputStream in = ConfigAccess.class.getClassLoader().getResourceAsStream("config.json")) {
				if (in != null) json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read config.json", e);
			}
			config = new JSONConfig("", json);
		}
		return config;
	}
}
