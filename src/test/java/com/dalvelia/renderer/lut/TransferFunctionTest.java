/*
 * Checks how TransferFunction fits one fixed transfer function to an instance's data: a linear
 * alpha ramp and a black-to-white colour ramp over positions 0 to 1, with a scope of range 1000
 * and logical 2047. Each test sets DICOM tags on a TestInstance, passes a min/max pair and the
 * params to adjustParams, and reads the result back through the TF accessors. Under policy auto,
 * the expected windows show which source wins when several are present, from the raw min/max up to
 * window centre and width and a palette.
 */
package com.dalvelia.renderer.lut;

import static org.junit.Assert.*;

import com.dalvelia.renderer.TestInstance;
import com.dalvelia.renderer.tf.TF;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class TransferFunctionTest {
	static final double EPS = 1e-9;

	/**
	 * The policy is pasted inside single quotes, which org.json accepts along with the unquoted
	 * keys; a policy holding a quote would break the JSON.
	 */
	static JSONObject params(String policy) {
		return new JSONObject("{TF:{Alpha:[[0,0],[1,1]],Color:[[0,[0,0,0]],[1,[255,255,255]]]},Scope:{Policy:'" + policy + "',Range:1000,Logical:2047}}");
	}

	/** The window [from, to] that policy auto chose, in stored values of the scope's range. */
	static double[] window(TestInstance inst, JSONObject params) {
		JSONObject adjusted = TransferFunction.adjustParams(new int[] { 0, 4095 }, params, inst);
		JSONObject norm = TF.getNormalize(adjusted);
		int last = TF.getRange(adjusted) - 1;
		// Normalize holds f and t as fractions of the last stored value, so with range 4096 a
		// window of 10 to 21 reads back from f = 10/4095 and t = 21/4095.
		return new double[] { norm.getDouble("f") * last, norm.getDouble("t") * last };
	}

	@Test
	public void autoPolicyMovesPositionsIntoTheWindow() {
		TestInstance inst = new TestInstance("a");
		inst.dcm.putString(Tag.WindowCenter, VR.DS, "2048\\100");
		inst.dcm.putString(Tag.WindowWidth, VR.DS, "1024\\20");
		JSONObject adjusted = TransferFunction.adjustParams(new int[] { 0, 4095 }, params("auto"), inst);
		// Centre 2048 and width 1024 run from 2048 - 512 = 1536 to 2048 + 512 - 1 = 2559, so alpha
		// position 0 must move to 1536/4095 and colour position 1 to 2559/4095.
		assertEquals(1536.0 / 4095, TF.getAlphas(adjusted).getJSONArray(0).getDouble(0), EPS);
		assertEquals(2559.0 / 4095, TF.getColors(adjusted).getJSONArray(1).getDouble(0), EPS);
		assertEquals(4096, TF.getRange(adjusted));
		assertEquals(1.0, TF.getSlope(adjusted), EPS);
		assertEquals(4095.0 / 4096, TF.getMinMaxLogicalValues(adjusted)[1], EPS);
		// Normalizing the adjusted params must bring the moved alpha position 1 back to 1.0.
		assertEquals(1.0, TF.getAlphas(TransferFunction.normalize(adjusted)).getJSONArray(1).getDouble(0), EPS);
		// LutIdx 1 picks the second window, centre 100 and width 20: 100 - 10 = 90 to 100 + 10 - 1
		// = 109.
		assertArrayEquals(new double[] { 90, 109 }, window(inst, params("auto").put("LutIdx", 1)), EPS);
	}

	@Test
	public void autoPolicyTakesTheFirstSourceInOrder() {
		TestInstance inst = new TestInstance("a").withPixels(10, 20);
		// With no other tags the window spans the given pixels, its upper end one above the
		// largest, 20 + 1.
		assertArrayEquals(new double[] { 10, 21 }, window(inst, params("auto")), EPS);
		assertEquals(4096, TF.getRange(TransferFunction.adjustParams(new int[] { 0, 4095 }, params("auto"), inst)));
		// Each step below adds a source that must win over those before it: RGB gives 0 to 255,
		// then image and then series smallest/largest values, each with its upper end raised by
		// one.
		inst.dcm.putString(Tag.PhotometricInterpretation, VR.CS, "RGB");
		assertArrayEquals(new double[] { 0, 255 }, window(inst, params("auto")), EPS);
		inst.dcm.putInt(Tag.SmallestImagePixelValue, VR.US, 50);
		inst.dcm.putInt(Tag.LargestImagePixelValue, VR.US, 60);
		assertArrayEquals(new double[] { 50, 61 }, window(inst, params("auto")), EPS);
		inst.dcm.putInt(Tag.SmallestPixelValueInSeries, VR.US, 100);
		inst.dcm.putInt(Tag.LargestPixelValueInSeries, VR.US, 200);
		assertArrayEquals(new double[] { 100, 201 }, window(inst, params("auto")), EPS);
		inst.dcm.putSequence(Tag.VOILUTSequence).addDicomObject(new BasicDicomObject());
		// A VOI LUT item wins over the pixel value tags and yields the passed 0..4095; window
		// centre and width then win over it, unless LutMode asks for VOILUT.
		assertArrayEquals(new double[] { 0, 4095 }, window(inst, params("auto")), EPS);
		inst.dcm.putString(Tag.WindowCenter, VR.DS, "300");
		inst.dcm.putString(Tag.WindowWidth, VR.DS, "100");
		assertArrayEquals(new double[] { 250, 349 }, window(inst, params("auto")), EPS);
		assertArrayEquals(new double[] { 0, 4095 }, window(inst, params("auto").put("LutMode", "VOILUT")), EPS);
		inst.dcm.putString(Tag.Modality, VR.CS, "NM");
		inst.dcm.putString(Tag.RescaleIntercept, VR.DS, "10");
		// With modality NM and intercept 10, the expected 230 and 329 lie 20 below the 250 and 349
		// of the same window before.
		assertArrayEquals(new double[] { 240 - 10, 339 - 10 }, window(inst, params("auto")), EPS);
		for (int tag : new int[] { Tag.RedPaletteColorLookupTableDescriptor, Tag.GreenPaletteColorLookupTableDescriptor, Tag.BluePaletteColorLookupTableDescriptor,
				Tag.RedPaletteColorLookupTableData, Tag.GreenPaletteColorLookupTableData, Tag.BluePaletteColorLookupTableData }) {
			inst.dcm.putShorts(tag, VR.US, new short[] { 1 });
		}
		// Setting all six palette descriptor and data tags must switch the special LUT mode to
		// PaletteLUT.
		JSONObject palette = TransferFunction.adjustParams(new int[] { 0, 4095 }, params("auto"), inst);
		assertEquals("PaletteLUT", TF.getSpecialLutMode(palette));
	}

	@Test
	public void logicalRangedAndFixedPolicies() {
		TestInstance inst = new TestInstance("a");
		JSONObject logical = TransferFunction.adjustParams(new int[] { 1024, 2048 }, params("logical"), inst);
		// Policy logical maps colour position 1 to the scope's logical 2047 over 4095, and the
		// minimum 1024 over range 4096 gives 0.25.
		assertEquals(2047.0 / 4095, TF.getColors(logical).getJSONArray(1).getDouble(0), EPS);
		assertEquals(4096, TF.getRange(logical));
		assertEquals(0.25, TF.getMinMaxLogicalValues(logical)[0], EPS);

		JSONObject ranged = TransferFunction.adjustParams(new int[] { 1024, 2048 }, params("ranged"), inst);
		assertEquals(4096, TF.getRange(ranged));
		// Policy ranged gives 2048 / 4096 = 0.5 as the top logical value while leaving alpha
		// position 1 at 1.0.
		assertEquals(0.5, TF.getMinMaxLogicalValues(ranged)[1], EPS);
		assertEquals(1.0, TF.getAlphas(ranged).getJSONArray(1).getDouble(0), EPS);
		JSONObject fixed = TransferFunction.adjustParams(new int[] { 1024, 2048 }, params("fixed"), inst);
		// Policy fixed keeps the scope's own range 1000 and a window starting at 0.
		assertEquals(1000, TF.getRange(fixed));
		assertEquals(0, TF.getNormalize(fixed).getDouble("f"), EPS);
	}

	@Test
	public void minMaxAndPresetsKeepTheirInput() {
		TestInstance inst = new TestInstance("a");
		assertArrayEquals(new int[] { 0, 4095 }, TransferFunction.computeMinMax(inst));
		JSONObject preset = new JSONObject().put("params", params("ranged"));
		// The preset's text is compared before and after, so adjustPreset must leave its argument
		// unchanged and return new params; with a null instance it must hand back the very same
		// object.
		String before = preset.toString();
		JSONObject adjusted = TransferFunction.adjustPreset(new int[] { 0, 4095 }, preset, inst);
		assertEquals(before, preset.toString());
		assertEquals(4096, TF.getRange(TF.getParams(adjusted)));
		assertSame(preset, TransferFunction.adjustPreset(new int[] { 0, 1 }, preset, null));
	}
}
