/*
 * Blends two color values linearly and does no boundary handling: the pre and post hooks leave the
 * array untouched, and handlePre returns the index it was given.
 */
package com.dalvelia.renderer.lut;

import org.json.JSONArray;

public class LinearLutInterpolator implements ILutInterpolator {

	public int interpol(int currVal, int nextVal, double a) {
		// Adding 0.5 before truncation rounds half up for nonnegative results; for 10, 20 and
		// a=0.25 this gives 12.5+0.5=13.
		return (int)(currVal*(1-a) + nextVal*a + 0.5);
	}

	public boolean isBoundaryHandling() {
		return false;
	}

	public int handlePre(int[] rgb,int rgbIdx,double currValue,JSONArray currCol,double lastValue, JSONArray lastCol) {
		return rgbIdx;
	}

	public void handlePost(int[] rgb,int rgbIdx,double currValue,JSONArray currCol,double lastValue, JSONArray lastCol) {
	}
	
}
