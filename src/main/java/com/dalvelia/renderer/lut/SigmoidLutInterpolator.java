/*
 * Interpolates between LUT color stops along a logistic curve rather than a straight line, and
 * fills the runs before the first stop and after the last one. Colors are packed as 0xRRGGBB into
 * an int array indexed by LUT position. handlePre writes from index 0 and returns where it
 * stopped, and handlePost continues from a given index to the end of the array.
 */
package com.dalvelia.renderer.lut;

import org.json.JSONArray;

public class SigmoidLutInterpolator implements ILutInterpolator 
{
	protected int range = 255;
	
	// ///////////////////////////////////////////////////////
	
	@Override
	public int interpol(int currVal, int nextVal, double alpha)
	{
		// The logistic factor is 0.5 at alpha 0.5 and about 0.12 and 0.88 at alpha 0 and 1, so
		// alpha 0 yields currVal plus about 12% of the difference.
		double val = currVal + (nextVal - currVal) / (1 + Math.exp(-4 * (alpha - 0.5)));
		return (int)val;
	}

	// ///////////////////////////////////////////////////////

	@Override
	public boolean isBoundaryHandling()
	{
		return true;
	}
	
	// ///////////////////////////////////////////////////////

	@Override
	public int handlePre(int[] rgb, int saveMax, double currLoc, JSONArray currCol, double nextLoc, JSONArray nextCol)
	{
		// fade in from current location current point with color value	
		JSONArray colorVal = currCol.getJSONArray(1);
		final int r = colorVal.getInt(0), g = colorVal.getInt(1), b = colorVal.getInt(2);
		
		double ww = nextLoc - currLoc;
		double wc = currLoc + ww * 0.5;
		
		int currPos;
		for(currPos=0;currPos<saveMax;currPos++)
		{
			// The fade-in centers on the midpoint between currLoc and nextLoc, where alpha is 0.5,
			// and it grows steeper as that span shrinks; alpha stays between 0 and 1, so each
			// channel stays within its byte.
			double alpha = 1 / (1 + Math.exp(-4 * (currPos - wc) / ww));			
			rgb[currPos] = ((int)(r * alpha) << 16) +
						   ((int)(g * alpha) <<  8) + 
						   ((int)(b * alpha));
		}
		
		// Returns saveMax, or 0 when saveMax is not positive, as the index where handlePost may
		// continue.
		return currPos;
	}

	// ///////////////////////////////////////////////////////
	
	@Override
	public void handlePost(int[] rgb, int currPos, double currLoc, JSONArray currCol, double lastLoc, JSONArray lastCol)
	{			
		JSONArray colorVal = currCol.getJSONArray(1);
		final int rC = colorVal.getInt(0), gC = colorVal.getInt(1), bC = colorVal.getInt(2);
		
		JSONArray colorLast = lastCol.getJSONArray(1);
		final int rL = colorLast.getInt(0), gL = colorLast.getInt(1), bL = colorLast.getInt(2);
		
		final int r = rC - rL, g = gC - gL, b = bC - bL;
		
		// The blend runs from the last color to the current one and centers on the midpoint
		// between lastLoc and currLoc.
		double ww = currLoc - lastLoc;
		double wc = lastLoc + ww * 0.5;

		while(currPos < rgb.length)
		{
			double alpha = 1 / (1 + Math.exp(-4 * (currPos - wc) / ww));
			rgb[currPos] = ((int)(r * alpha + rL) << 16) +
						   ((int)(g * alpha + gL) <<  8) + 
						   ((int)(b * alpha + bL));
			currPos++;
			
			// Blending stops once alpha passes 511/512, after that position is written, and the
			// rest of the array then takes the plain current color.
			if(alpha > 0.998046875) break;
		}
		
		final int val = (rC << 16) | (gC << 8) | bC; 
		for(;currPos < rgb.length;currPos++)
		{
			rgb[currPos] = val;
		}
	}
	
	// ///////////////////////////////////////////////////////
}
