/*
 * Builds a plugin's address from its config, returning null when no config is given.
 */
package com.dalvelia.renderer.util;

import com.dalvelia.config.IConfig;

public class ProxyResolver {
	public static String resolveUrl(IConfig cfg) {
		if(cfg==null)
			return null;

		String pluginUrl = cfg.getString("url");
		if (cfg.hasKey("proxy")) {
			// Only the last path segment of url survives: url "a/b/view" with proxy "p" gives
			// "/va/cmd/proxy/p/view".
			pluginUrl = "/va/cmd/proxy/"
					+ cfg.getString("proxy")
					+ "/"
					+ pluginUrl.substring(pluginUrl
							.lastIndexOf("/") + 1);
		}
		
		return pluginUrl;
	}
}
