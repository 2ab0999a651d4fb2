/*
 * Builds lookup tables from a transfer function JSON, a test instance and an optional presentation
 * state, and checks single ARGB entries of the 4096-entry result. Cases cover the ramp, inversion,
 * padding, sigmoid and linear VOI functions, VOI and palette tables, presentation and modality
 * tables, updates, and tables shared between equal instances, including a lazily built one that
 * another thread waits for.
 */
package com.dalvelia.renderer.lut;

import static org.junit.Assert.*;

import com.dalvelia.renderer.TestInstance;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class LookupTableTest {
	/** Black up to a quarter of the range, a ramp to white at half of it, opaque. */
	static JSONObject ramp() {
		return new JSONObject("{TF:{Alpha:[[0,1],[1,1]],Color:[[0.25,[0,0,0]],[0.5,[255,255,255]]],'Alpha Interpolation':'Linear'},"
				+ "Scope:{Policy:'auto',Range:4096}}");
	}

	static int[] lut(TestInstance inst, JSONObject tf, DicomObject ps) {
		return LookupTable.createLut(null, tf, inst, ps).getRgb();
	}

	static DicomObject lutItem(DicomObject parent, int seqTag, int descTag, int dataTag, short[] desc, short[] data) {
		DicomObject item = parent.putSequence(seqTag).addDicomObject(new BasicDicomObject());
		item.putShorts(descTag, VR.US, desc);
		item.putShorts(dataTag, VR.OW, data);
		return item;
	}

	@Test
	public void linearRampBecomesArgbTable() {
		int[] rgb = lut(new TestInstance("a"), ramp(), null);
		assertEquals(4096, rgb.length);
		assertEquals(0xff000000, rgb[0]);
		// 1022 is below the black stop, 1535 lies about halfway up the ramp and is expected as
		// 0x80 gray, 2047 is already white.
		assertEquals(0xff000000, rgb[1022]);
		assertEquals(0xff808080, rgb[1535]);
		assertEquals(0xffffffff, rgb[2047]);
		assertEquals(0xffffffff, rgb[4095]);
	}

	@Test
	public void inversionSigmoidAndPadding() {
		TestInstance inst = new TestInstance("a");
		JSONObject inverted = ramp();
		inverted.getJSONObject("TF").put("Invert", true);
		// Inverting through the JSON or through MONOCHROME1 makes entry 0 white; both together
		// cancel.
		assertEquals(0xffffffff, lut(inst, inverted, null)[0]);
		inst.dcm.putString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME1");
		assertEquals(0xffffffff, lut(inst, ramp(), null)[0]);
		assertEquals(0xff000000, lut(inst, inverted, null)[0]);

		// Padding 0 to 10 is forced black although this ramp makes it white; 11 stays white.
		inst.dcm.putInt(Tag.PixelPaddingValue, VR.US, 0);
		inst.dcm.putInt(Tag.PixelPaddingRangeLimit, VR.US, 10);
		int[] padded = lut(inst, ramp(), null);
		assertEquals(0xff000000, padded[10]);
		assertEquals(0xffffffff, padded[11]);

		TestInstance sig = new TestInstance("s");
		// SIGMOID from the header gives 0x7f at 1535 and no black at 900; LutMode LINEAR overrides
		// it, and LutMode SIGMOID applies without it.
		sig.dcm.putString(Tag.VOILUTFunction, VR.CS, "SIGMOID");
		int[] sigmoid = lut(sig, ramp(), null);
		assertEquals(0xff7f7f7f, sigmoid[1535]);
		assertNotEquals(0xff000000, sigmoid[900]);
		JSONObject linear = ramp().put("LutMode", "LINEAR");
		assertEquals(0xff808080, lut(sig, linear, null)[1535]);
		assertEquals(0xff7f7f7f, lut(new TestInstance("b"), ramp().put("LutMode", "SIGMOID"), null)[1535]);
	}

	@Test
	public void voiPaletteAndPresentationStateTables() {
		TestInstance inst = new TestInstance("a");
		// Descriptors give entry count, first mapped value and bits.
		DicomObject voi = lutItem(inst.dcm, Tag.VOILUTSequence, Tag.LUTDescriptor, Tag.LUTData, new short[] { 3, 0, 8 }, new short[] { 0, 100, 200 });
		DicomObject soft = new BasicDicomObject();
		soft.putShorts(Tag.LUTDescriptor, VR.US, new short[] { 3, 0, 8 });
		soft.putShorts(Tag.LUTData, VR.OW, new short[] { 0, 50, 100 });
		soft.putString(Tag.LUTExplanation, VR.LO, "SOFT");
		inst.dcm.get(Tag.VOILUTSequence).addDicomObject(soft);
		assertNotNull(voi);
		JSONObject tf = new JSONObject("{TF:{Alpha:[[0,1],[1,1]],Color:[[0,[255,255,255]]],'Alpha Interpolation':'Linear'},Scope:{Range:4096},LutMode:'VOILUT'}");
		int[] rgb = lut(inst, tf, null);
		assertEquals(0, rgb[0]);
		assertEquals(0x807f7f7f, rgb[2048]);
		assertEquals(0xffffffff, rgb[4095]);
		// LutId selects the item whose LUTExplanation is "SOFT".
		assertEquals(0x807e7e7e, lut(inst, tf.put("LutId", "SOFT"), null)[2048]);

		TestInstance pal = new TestInstance("p");
		// Only red has a descriptor, 4 entries of 16 bits; the high bytes are expected, so 0x2000
		// at 1 gives red 0x20 and 0xff00 at 3 gives blue 0xff.
		pal.dcm.putShorts(Tag.RedPaletteColorLookupTableDescriptor, VR.US, new short[] { 4, 0, 16 });
		pal.dcm.putShorts(Tag.RedPaletteColorLookupTableData, VR.OW, new short[] { 0x1000, 0x2000, 0x3000, 0x4000 });
		pal.dcm.putShorts(Tag.GreenPaletteColorLookupTableData, VR.OW, new short[4]);
		pal.dcm.putShorts(Tag.BluePaletteColorLookupTableData, VR.OW, new short[] { 0, 0, 0, (short) 0xff00 });
		JSONObject palette = ramp().put("LutMode", "PaletteLUT");
		int[] p = lut(pal, palette, null);
		assertEquals(0xff200000, p[1]);
		assertEquals(0xff4000ff, p[3]);
		assertEquals(1, TFColors(palette));
		short[] full = new short[65536];
		full[1] = 0x2000;
		// A first descriptor value of 0 means 65536 entries.
		pal.dcm.putShorts(Tag.RedPaletteColorLookupTableDescriptor, VR.US, new short[] { 0, 0, 16 });
		for (int tag : new int[] { Tag.RedPaletteColorLookupTableData, Tag.GreenPaletteColorLookupTableData, Tag.BluePaletteColorLookupTableData })
			pal.dcm.putShorts(tag, VR.OW, full);
		assertEquals(0xff202020, lut(pal, palette, null)[1]);

		DicomObject ps = new BasicDicomObject();
		// A two-entry table of 0 and 255 pushes the mid gray at 1535 to white.
		lutItem(ps, Tag.PresentationLUTSequence, Tag.LookupTableDescriptor, Tag.LookupTableData, new short[] { 2, 0, 8 }, new short[] { 0, 255 });
		int[] pres = lut(new TestInstance("a"), ramp(), ps);
		assertEquals(0xff000000, pres[0]);
		assertEquals(0xffffffff, pres[1535]);

		DicomObject mod = new BasicDicomObject();
		// Stored 1 maps to 1000, still black; stored 2 maps to 2000, (2000-1024)/1024*255 = 243 or
		// 0xf3; stored 5, past the table, is expected white.
		lutItem(mod, Tag.ModalityLUTSequence, Tag.LUTDescriptor, Tag.LUTData, new short[] { 4, 0, 12 }, new short[] { 0, 1000, 2000, 4095 });
		int[] m = lut(new TestInstance("a"), ramp(), mod);
		assertEquals(0xff000000, m[1]);
		assertEquals(0xfff3f3f3, m[2]);
		assertEquals(0xffffffff, m[5]);
		DicomObject mod16 = new BasicDicomObject();
		lutItem(mod16, Tag.ModalityLUTSequence, Tag.LUTDescriptor, Tag.LUTData, new short[] { 4, 0, 16 }, new short[] { 0, 1000, 32000, (short) 0xffff });
		LookupTable table = LookupTable.createLut(null, ramp(), new TestInstance("a"), mod16);
		int[] first = table.getRgb();
		assertArrayEquals(first, table.update(ramp(), 1).getRgb());
	}

	static int TFColors(JSONObject tf) {
		return tf.getJSONObject("TF").getJSONArray("Color").length();
	}

	@Test
	public void oldTicketsChangeNothing() {
		LookupTable table = LookupTable.createLut(null, ramp(), new TestInstance("a"), null);
		JSONObject inverted = ramp();
		inverted.getJSONObject("TF").put("Invert", true);
		// update ignores the inversion for the argument 0 and applies it for 1, leaving a white
		// background without alpha.
		assertEquals(0xff000000, table.update(inverted, 0).getRgb()[0]);
		assertEquals(0xffffffff, table.update(inverted, 1).getRgb()[0]);
		assertEquals(0xffffff, table.getBgnd());
	}

	@Test
	public void equalInstancesShareOneTable() throws Exception {
		SharedLuts shared = new SharedLuts();
		TestInstance a = new TestInstance("a"), b = new TestInstance("b"), c = new TestInstance("c");
		for (TestInstance i : new TestInstance[] { a, b, c }) {
			// a and b differ only in key and share one table; c has another width.
			i.dcm.putString(Tag.WindowCenter, VR.DS, "100");
			i.dcm.putString(Tag.WindowWidth, VR.DS, i == c ? "50" : "20");
		}
		assertSame(shared.createOrShareLut(a, null), shared.createOrShareLut(b, null));
		assertNotSame(shared.createOrShareLut(a, null), shared.createOrShareLut(c, null));
		DicomObject ps = new BasicDicomObject();
		// With a presentation state object every call builds its own table.
		assertNotSame(shared.createOrShareLut(a, ps), shared.createOrShareLut(a, ps));

		Map<String, Object> params = new HashMap<String, Object>();
		LazyLut lazy = new LazyLut(a, params), other = new LazyLut(b, params);
		// Until a transfer function is applied accessLut returns null and waitForLut blocks; the
		// pause lets the waiter block first, and both lazy tables, sharing params, end with one
		// table.
		assertNull(lazy.accessLut());
		LookupTable[] waited = new LookupTable[1];
		Thread waiting = new Thread(() -> waited[0] = lazy.waitForLut());
		waiting.start();
		Thread.sleep(100);
		lazy.applyParamsTF(ramp(), null);
		other.applyParamsTF(ramp(), null);
		waiting.join(5000);
		assertNotNull(waited[0]);
		assertSame(waited[0], other.accessLut());
		assertEquals(0xff808080, waited[0].getRgb()[1535]);
	}
}
