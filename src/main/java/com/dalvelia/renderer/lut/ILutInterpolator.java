package com.dalvelia.renderer.lut;

import org.json.JSONArray;

public interface ILutInterpolator {

	/** 
	 * Interpolates between current and next color value for some arbitrary weight.<br>
	 * @param currVal current value
	 * @param nextVal next value
	 * @param a weight of nextVal between currVal and nextVal
	 * @return the interpolated color value
	 */
	public int interpol(int currVal, int nextVal, double a);
	/**
	 * The linear interpolator answers false and leaves handlePre and handlePost as no-ops.
	 */
	public boolean isBoundaryHandling();
	/**
	 * If the interpolator supports pre and post interpolation boundaries,
	 * these boundaries are added to the value range.<br>
	 * @return the index in rgb to continue with
	 */
	public int handlePre(int[] rgb, int rgbIdx, double currValue, JSONArray currCol, double lastValue, JSONArray lastCol);
	public void handlePost(int[] rgb, int rgbIdx, double currValue, JSONArray currCol, double lastValue, JSONArray lastCol);
}
