/*
 * Returns a new 4x4 identity matrix on every call, so callers may modify it freely.
 */
package com.dalvelia.thirdparty.vecmath;

import javax.vecmath.Matrix4d;

public class Util {
	public static Matrix4d getIdentity() {
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		return m;
	}
}
