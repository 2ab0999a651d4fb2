/*
 * Formats a 4x4 matrix as four bracketed rows, with two decimal places by default.
 */
package com.dalvelia.renderer.trafo;

import javax.vecmath.Matrix4d;

public class MatrixFormatter
{
	public static String toString(Matrix4d m)
	{
		return toString(m, 2);
	}
	
	/**
	 * Each entry is scaled by 10 to the power decimalPlaces, cast to int and divided back, which
	 * truncates toward zero rather than rounding: with 2 places 1.239 prints 1.23 and -1.239
	 * prints -1.23. A null matrix prints "[ null ]".
	 */
	public static String toString(Matrix4d m, int decimalPlaces)
	{
		double decimal = Math.pow(10.0, decimalPlaces);
		
		return	m == null ? 
				"[ null ]" : 
				"[ " + (int)(m.m00 * decimal) / decimal + ", " + (int)(m.m01 * decimal) / decimal + ", " + (int)(m.m02 * decimal) / decimal + ", " + (int)(m.m03 * decimal) / decimal + "][ " +
						(int)(m.m10 * decimal) / decimal + ", " + (int)(m.m11 * decimal) / decimal + ", " + (int)(m.m12 * decimal) / decimal + ", " + (int)(m.m13 * decimal) / decimal + "][ " +
						(int)(m.m20 * decimal) / decimal + ", " + (int)(m.m21 * decimal) / decimal + ", " + (int)(m.m22 * decimal) / decimal + ", " + (int)(m.m23 * decimal) / decimal + "][ " +
						(int)(m.m30 * decimal) / decimal + ", " + (int)(m.m31 * decimal) / decimal + ", " + (int)(m.m32 * decimal) / decimal + ", " + (int)(m.m33 * decimal) / decimal + "]";
	}
}
