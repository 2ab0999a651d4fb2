package com.dalvelia.renderer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Fills dst from an image along a plane given by an origin and column and row vectors, and reports
 * success as a boolean.
 */
public interface IResampler 
{
	public boolean resample(int[] dst, int dOffset, int dWidth, int dHeight, Object img, int wc, int imgWidth, Point3d ori, Vector3d col, Vector3d row, int[] gfxBuf, int bufOffset);
}
