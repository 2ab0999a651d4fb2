package com.dalvelia.renderer.lut;

import org.json.JSONArray;

public class LinearLutInterpolator implements ILutInterpolator {

	public int interpol(int currVal, int nextVal, double a) {
		currVal=(int)(((double)currVal)*(1-a) + ((double)nextVal)*a + 0.5);
		return currVal;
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
