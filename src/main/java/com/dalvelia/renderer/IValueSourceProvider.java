/*
 * Exposes a resampler and a LUT, and resamples a plane given by a position and column and row
 * vectors into dst.
 */
package com.dalvelia.renderer;

import com.dalvelia.renderer.lut.LazyLut;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public interface IValueSourceProvider 
{
	public IResampler getResampler();
	public LazyLut getLUT();
	public boolean resample(int[] dst, int dOffset, int dWidth, int dHeight, Point3d mmPosition, Vector3d mmColumn, Vector3d mmRow, int[] thumbnail, int offset);
}
