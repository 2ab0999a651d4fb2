/*
 * Builds a runtime object and its key from each element OSGIFactory reads.
 */
package com.dalvelia.osgi;

public interface IOSGIHandler<K, V> {
	V createRuntime(OSGIAccess access);

	K getKey(OSGIAccess access);
}
