/*
 * Fits transfer-function parameters, which are lists of alpha and color control points at
 * fractional positions, to the value range of one image instance. adjustPreset and adjustParams
 * clone their input and pass it to adjustParamsInt, which acts on the policy. Under auto it picks
 * a window from the first source that yields one and remaps the points into it through modify.
 * Under logical it converts logical positions into stored-value fractions, and under ranged or
 * fixed it only records the range and limits. Failures are printed and the unmodified input is
 * returned; normalize reverses modify's remapping using the from and to values stored with the
 * parameters.
 */
package com.dalvelia.renderer.lut;

import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.IValueTrafo;
import com.dalvelia.dicom.util.DcmValue;
import com.dalvelia.renderer.ImageSetLoadedSync;
import com.dalvelia.renderer.tf.TF;
import com.dalvelia.thirdparty.json.JSONUtil;

import java.util.Collections;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransferFunction 
{
	/**
	 * Returns null when the value transformation reports Integer.MAX_VALUE as its maximum or
	 * Integer.MIN_VALUE as its minimum; otherwise returns min and max logical values.
	 */
	public static int[] computeMinMax(IInstance inst)
	{
		IValueTrafo valTra = inst.getValueTrafo();
		
		int max = valTra.getMaxLogical();
		if(max == Integer.MAX_VALUE)
		{
			return null;
		}
		
		int min = valTra.getMinLogical();
		if(min == Integer.MIN_VALUE)
		{
			return null;
		}
		
		return new int[] {min, max};
	}

	// ///////////////////////////////////////////////////////////////////
	
	public static JSONObject adjustPreset(int[] minMax, JSONObject preset, IInstance inst)
	{
		// Without an instance there is no range to fit to, so the preset goes back unchanged.
		if(null == inst) 
		{
			return preset;
		}
		
		try
		{
			// Working on a clone leaves the caller's preset untouched if adjustment throws partway
			// through, and any Throwable falls through to returning the original.
			JSONObject adjusted = JSONUtil.clone(preset);
			adjustParamsInt(minMax, TF.getParams(adjusted), inst);
			return adjusted;
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
		
		return preset;
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	public static JSONObject adjustParams(int[] minMax, JSONObject params, IInstance inst)
	{
		if(null == inst) 
		{
			return params;
		}
		
		try
		{
			return adjustParamsInt(minMax, JSONUtil.clone(params), inst);
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
		
		return params;
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	protected static JSONObject adjustParamsInt(int[] minMax, JSONObject params, IInstance inst)
	{
		// minMax must hold at least two entries; a null from computeMinMax throws here and ends in
		// the callers' catch.
		int minLogical = minMax[0], maxLogical = minMax[1];
		
		String policy = TF.getPolicy(params);
		
		if("auto".equals(policy))
		{
			
			// Sources are tried in order and the first non-null Preset wins; the histogram comes
			// last because it waits for the image to load. If every source returns null, modify
			// throws and the public callers fall back to their input.
			Preset pss = computeMinMaxFromPaletteLut(inst, params); // catch special lut
			if(null == pss) pss = computeMinMaxFromModalitySpecial(inst, params);
			if(null == pss) pss = computeMinMaxFromCenterWidth(inst, params);
			if(null == pss) pss = computeMinMaxWidthFromVOILut(inst, params);
			if(null == pss) pss = computeMinMaxFromMinMaxPixelValue(inst);
			if(null == pss) pss = computeMinMaxFromRGBValue(inst);
			if(null == pss) pss = computeMinMaxFromHistogram(inst);
			
			return modify(inst, pss, params, minLogical, maxLogical);
		}
		else
		if("logical".equals(policy))
		{
			// transform to standard values
			
			IValueTrafo valTra = inst.getValueTrafo();
			
			// autoParams is the same object as params, so clearing its arrays below changes the
			// object passed in; the clone keeps the original points to read from.
			JSONObject autoParams = params;
			JSONArray autoAlphas = TF.getAlphas(autoParams);
			JSONArray autoColors = TF.getColors(autoParams);
			
			JSONObject baseParams = JSONUtil.clone(params);
			JSONArray baseAlphas = TF.getAlphas(baseParams);
			JSONArray baseColors = TF.getColors(baseParams);
			
			double baseRange  = TF.getLogical(baseParams);
			double autoRange = valTra.getOptimizedValueRange();
			
			while(autoAlphas.length() > 0) autoAlphas.remove(0);
			while(autoColors.length() > 0) autoColors.remove(0);
			
			for(int i=0;i<baseAlphas.length();i++)
			{
				JSONArray baseAlpha = baseAlphas.getJSONArray(i);
				double basePos = baseAlpha.getDouble(0);
				
				// Each position is scaled to a logical value by baseRange, converted to a stored
				// value, and divided by autoRange - 1 to become a fraction of the stored range
				// again.
				basePos = valTra.lo2st(basePos * baseRange) / (autoRange - 1);
				
				JSONArray autoAlpha = new JSONArray();
				autoAlpha.put(basePos);
				autoAlpha.put(baseAlpha.get(1));
				
				autoAlphas.put(autoAlpha);
			}
			
			for(int i=0;i<baseColors.length();i++)
			{
				JSONArray baseColor = baseColors.getJSONArray(i);
				double basePos = baseColor.getDouble(0); 
				basePos = valTra.lo2st(basePos * baseRange) / (autoRange - 1);
				
				JSONArray autoColor = new JSONArray();
				autoColor.put(basePos);
				autoColor.put(baseColor.get(1));
				
				autoColors.put(autoColor);
			}
			
			TF.setScope(
					autoParams, 
					(int)autoRange,
					inst.getDicomObject().getDouble(Tag.RescaleIntercept, 0),
					inst.getDicomObject().getDouble(Tag.RescaleSlope, 1));
			
			// autoRange is a double, so these divisions keep their fractional part.
			TF.setMinMaxLogicalValues(autoParams, minLogical / autoRange, maxLogical / autoRange);
			
			TF.setNormalize(autoParams, 0, 1);
		}
		else
		if("ranged".equals(policy) || "fixed".equals(policy))
		{
			IValueTrafo valTra = inst.getValueTrafo();
			
			int range = valTra.getOptimizedValueRange();
			
			// Only ranged writes the range, while fixed keeps the range already in params.
			if("ranged".equals(policy)) TF.setRange(params, range);
			
			// The double cast keeps the integer division from truncating the fractions.
			TF.setMinMaxLogicalValues(params, (double)minLogical / range, (double)maxLogical / range);
			
			TF.setNormalize(params, 0, 1);
		}
		
		return params;
	}
	
	// ///////////////////////////////////////////////////////
	
	protected static Preset computeMinMaxFromPaletteLut(IInstance inst, JSONObject params)
	{
		DicomObject dcm = inst.getDicomObject();
		IValueTrafo valTra = inst.getValueTrafo();
		
		boolean rpdesc = dcm.contains(Tag.RedPaletteColorLookupTableDescriptor);
		if(!rpdesc) return null;
		
		boolean gpdesc = dcm.contains(Tag.GreenPaletteColorLookupTableDescriptor);
		boolean bpdesc = dcm.contains(Tag.BluePaletteColorLookupTableDescriptor);
		
		// All three descriptors and all three data elements must be present; a palette with any of
		// them missing is ignored.
		if(!(rpdesc & gpdesc & bpdesc)) return null;
		
		boolean rpdata = dcm.contains(Tag.RedPaletteColorLookupTableData);
		boolean gpdata = dcm.contains(Tag.GreenPaletteColorLookupTableData);
		boolean bpdata = dcm.contains(Tag.BluePaletteColorLookupTableData);
		
		if(!(rpdata & gpdata & bpdata)) return null;
		
		// Marks the parameters for palette LUT rendering and spans the whole stored range, from 0
		// to range - 1.
		TF.setSpecialLutMode(params, TF.LutMode_PaletteLUT);
		
		int range = valTra.getOptimizedValueRange();
		return Preset.create(0, range - 1, range);
	}
	
	// ///////////////////////////////////////////////////////
	
	protected static Preset computeMinMaxFromModalitySpecial(IInstance inst, JSONObject params)
	{
		DicomObject dcm = inst.getDicomObject();
		IValueTrafo valTra = inst.getValueTrafo();
		
		String mod = dcm.getString(Tag.Modality);
			
		if("NM".equals(mod))
		{
			// Nuclear Medicine
			int lutIdx = TF.getLutIdx(params);
			
			double[] cw = DcmValue.getWindowCenterWidth(dcm, lutIdx);
			if(null == cw) return null;
				
			// This is the same window formula as Preset.create; center 100 and width 200 with
			// intercept 10 give min 0 - 10, clamped to 0, and max 199 - 10 = 189.
			double min = cw[0] - 0.5 - (cw[1] - 1) * 0.5;
			double max = cw[0] - 0.5 + (cw[1] - 1) * 0.5;
			
			// adjust by rescale intercept
			double intercept = dcm.getDouble(Tag.RescaleIntercept, 0);
			min -= intercept;
			max -= intercept;
			
			min = Math.max(min, 0);			
			
			int range = valTra.getOptimizedValueRange();
			return Preset.create(min, max, range);
		}
		else
		if("ES".equals(mod))
		{
			// Endoscopy
			// no window settings available
			return null;
		}
		else
		{
			// no special handling
			return null;
		}
	}
	
	// ///////////////////////////////////////////////////////
	
	protected static Preset computeMinMaxFromCenterWidth(IInstance inst, JSONObject params)
	{
		DicomObject dcm = inst.getDicomObject();
		IValueTrafo valTra = inst.getValueTrafo();

		String lutMode = TF.getSpecialLutMode(params);
		if(lutMode != null)
		{
			// A special LUT mode other than SIGMOID or LINEAR skips the window center and width.
			if(!lutMode.equals("SIGMOID") && !lutMode.equals("LINEAR")) return null;
		}
		
		int lutIdx = TF.getLutIdx(params);
		double[] cw = DcmValue.getWindowCenterWidth(dcm, lutIdx);
		
		if(null == cw) return null;
		
		int range = valTra.getOptimizedValueRange();			
		return Preset.create(cw, range);
	}
	 
	// ///////////////////////////////////////////////////////
	
	protected static Preset computeMinMaxWidthFromVOILut(IInstance inst, JSONObject params)
	{
		DicomObject dcm = inst.getDicomObject();
		IValueTrafo valTra = inst.getValueTrafo();
		
		DicomElement vlSeq = dcm.get(Tag.VOILUTSequence);
		// Only the presence of a VOI LUT matters here: the window spans the full stored range and
		// the table contents are not read.
		if((null == vlSeq) || vlSeq.isEmpty()) return null;
		
		int range = valTra.getOptimizedValueRange();			
		return Preset.create(0, range - 1, range);
	}
	
	// ///////////////////////////////////////////////////////
	
	protected static Preset computeMinMaxFromMinMaxPixelValue(IInstance inst)
	{
		DicomObject dcm = inst.getDicomObject();
		IValueTrafo valTra = inst.getValueTrafo();
		
		if(dcm.containsValue(Tag.SmallestPixelValueInSeries) &&
		   dcm.containsValue(Tag.LargestPixelValueInSeries))		
		{
			int min = dcm.getInt(Tag.SmallestPixelValueInSeries);
			int max = dcm.getInt(Tag.LargestPixelValueInSeries);
			
			// Series values of 0 and 0 count as absent and fall through to the image values, which
			// are used without that check.
			if(min != 0 || max != 0)
			{
				int range = valTra.getOptimizedValueRange();			
				// The converted maximum is raised by one, the same as in the histogram source.
				return Preset.create(valTra.st2re(min), valTra.st2re(max) + 1, range);
			}
		}
		
		if(dcm.containsValue(Tag.SmallestImagePixelValue) &&
		   dcm.containsValue(Tag.LargestImagePixelValue))		
		{
			int min = dcm.getInt(Tag.SmallestImagePixelValue);
			int max = dcm.getInt(Tag.LargestImagePixelValue);
			
			int range = valTra.getOptimizedValueRange();			
			return Preset.create(valTra.st2re(min), valTra.st2re(max) + 1, range);
		}
		
		return null;
	}
	
	// ///////////////////////////////////////////////////////
	
	protected static Preset computeMinMaxFromRGBValue(IInstance inst)
	{
		DicomObject dcm = inst.getDicomObject();
		IValueTrafo valTra = inst.getValueTrafo();
		
		String interpretation = dcm.getString(Tag.PhotometricInterpretation);
		if(interpretation != null)
		{
			// Only RGB and YBR_FULL_422 get a fixed window from 0 to 255; other interpretations
			// fall through to the histogram.
			if("RGB".equals(interpretation) || "YBR_FULL_422".equals(interpretation))
			{
				int range = valTra.getOptimizedValueRange();			
				return Preset.create(0, 255, range);
			}
		}
		
		return null;
	}
	
	// ///////////////////////////////////////////////////////
	
	protected static Preset computeMinMaxFromHistogram(IInstance inst)
	{
		// Blocks until this instance has finished loading before the pixel container is asked for
		// its histogram.
		new ImageSetLoadedSync(Collections.singletonList(inst)).waitForCompletion();
		
		IPixelContainer pixCont = inst.getPixelContainer();
		IHistogram histo = pixCont.getHistogram(inst);
		
		// cannot compute histogram
		if(null == histo) return null;
		
		int min = histo.getMinValue();
		int max = histo.getMaxValue();
		
		IValueTrafo valTra = inst.getValueTrafo();

		double mi = valTra.st2re(min);
		double ma = valTra.st2re(max) + 1;
		
		return Preset.create(mi, ma, valTra.getOptimizedValueRange());
	}
	
	// ///////////////////////////////////////////////////////

	public static JSONObject modify(IInstance inst, Preset preset, JSONObject params, double minLogical, double maxLogical)
	{
		double range = preset.range;
		IValueTrafo valTra = inst.getValueTrafo();
		
		double from, to;
		double offset, width;
		
		// The window edges become fractions of the stored range; with range 4096 and stored edges
		// 1024 and 3072, from is about 0.25 and to about 0.75.
		from = valTra.re2st(preset.min) / (range - 1);
		to = valTra.re2st(preset.max) / (range - 1);
		
		offset = from;
		width = to - from;
		
		JSONArray autoAlphas = TF.getAlphas(params);
		JSONArray autoColors = TF.getColors(params);
		
		for(int i=0;i<autoAlphas.length();i++)
		{
			JSONArray autoAlpha = autoAlphas.getJSONArray(i);
			double basePos = autoAlpha.getDouble(0); 
			// A point at 0 moves to from and a point at 1 moves to to, so the whole curve is
			// squeezed into the window; the arrays are changed in place.
			basePos = basePos * width + offset;
			autoAlpha.put(0, basePos);
		}
		
		for(int i=0;i<autoColors.length();i++)
		{
			JSONArray autoColor = autoColors.getJSONArray(i);
			double basePos = autoColor.getDouble(0);
			basePos = basePos * width + offset;
			autoColor.put(0, basePos);
		}
		
		TF.setScope(
				params, 
				(int)range,
				inst.getDicomObject().getDouble(Tag.RescaleIntercept, 0),
				inst.getDicomObject().getDouble(Tag.RescaleSlope, 1));
		
		TF.setMinMaxLogicalValues(params, minLogical / range, maxLogical / range);
		
		// Storing from and to here is what lets normalize undo this mapping.
		TF.setNormalize(params, from, to);
		
		return params;
	}
	
	// ///////////////////////////////////////////////////////
	
	public static JSONObject normalize(JSONObject params)
	{
		// Scales a clone and leaves params unchanged; the from and to values are read from params
		// itself.
		JSONObject normTF = JSONUtil.clone(params);
		
		JSONObject normInf = TF.getNormalize(params);
		double f = normInf.getDouble("f");
		double t = normInf.getDouble("t");
		double w = (t - f);
		
		JSONArray als = TF.getAlphas(normTF);
		for(int i=0;i<als.length();i++)
		{
			// With f at 0.25 and t at 0.75, a point at 0.75 returns to 1 and a point at 0.25
			// returns to 0.
			als.getJSONArray(i).put(0, (als.getJSONArray(i).getDouble(0) - f) / w);
		}
		
		JSONArray cls = TF.getColors(normTF);
		for(int i=0;i<cls.length();i++)
		{
			cls.getJSONArray(i).put(0, (cls.getJSONArray(i).getDouble(0) - f) / w);
		}
		
		return normTF;
	}

	// ///////////////////////////////////////////////////////
}
