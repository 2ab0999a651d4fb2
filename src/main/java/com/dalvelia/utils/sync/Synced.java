package com.dalvelia.utils.sync;

import java.util.Map;

public class Synced {
	/** The object under key, created with the type's no-argument constructor and stored when absent. */
	public static Object access(Map<String, Object> params, String key, Class<?> type) {
		synchronized (params) {
			Object value = params.get(key);
			if (value == null) {
				try {
					value = type.getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot create " + type.getName(), e);
				}
				params.put(key, value);
			}
			return value;
		}
	}
}
