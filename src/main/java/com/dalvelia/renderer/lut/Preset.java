/*
 * Holds a window as a low and a high value, together with the value range it belongs to. It is
 * built either directly or from a window center and width.
 */
package com.dalvelia.renderer.lut;

public class Preset
{
	public double min, max;
	public int range;
	
	// ///////////////////////////////////////////////////////////////////
	
	public static Preset create(double[] centerWidth, int range)
	{
		// A center of 40 and a width of 400 give min 39.5 - 199.5 = -160 and max 39.5 + 199.5 =
		// 239.
		double min = centerWidth[0] - 0.5 - (centerWidth[1] - 1) * 0.5;
		double max = centerWidth[0] - 0.5 + (centerWidth[1] - 1) * 0.5;
		
		return new Preset(min, max, range);
	}

	// ///////////////////////////////////////////////////////////////////
	
	public static Preset create(double min, double max, int range)
	{
		return new Preset(min, max, range);
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	public Preset(double min, double max, int range)
	{
		this.min = min;
		this.max = max;
		this.range = range;
	}
	
	// ///////////////////////////////////////////////////////////////////
}
