/*
 * A small replacement for the dcm4che2 toolkit, written for this project
 * (dcm4che2 is served by no registry reached here).
 */
package org.dcm4che2.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a data set: its tag, VR and value. The value is a String
 * (string VRs), int[], short[], byte[], or the items of a sequence.
 */
public class DicomElement {
	protected final int tag;
	protected final VR vr;
	protected final Object value;

	public DicomElement(int tag, VR vr, Object value) {
		this.tag = tag;
		this.vr = vr;
		this.value = value != null || vr != VR.SQ ? value : new ArrayList<DicomObject>();
	}

	public int tag() {
		return tag;
	}

	public VR vr() {
		return vr;
	}

	public Object getValue() {
		return value;
	}

	@SuppressWarnings("unchecked")
	protected List<DicomObject> items() {
		return value instanceof List ? (List<DicomObject>) value : new ArrayList<DicomObject>();
	}

	public int countItems() {
		return items().size();
	}

	public DicomObject getDicomObject() {
		return getDicomObject(0);
	}

	public DicomObject getDicomObject(int i) {
		List<DicomObject> items = items();
		return i < items.size() ? items.get(i) : null;
	}

	/**
	 * On an element that is not a sequence, the item goes to a throwaway list and is lost;
	 * dcm4che2 throws UnsupportedOperationException there.
	 */
	public DicomObject addDicomObject(DicomObject item) {
		items().add(item);
		return item;
	}

	public boolean isEmpty() {
		if (value instanceof String) return ((String) value).isEmpty();
		if (value instanceof List) return ((List<?>) value).isEmpty();
		return value == null || java.lang.reflect.Array.getLength(value) == 0;
	}

	/** The values as strings, multi-values split on a backslash. */
	public String[] getStrings() {
		if (value == null || value instanceof List) return null;
		if (value instanceof String) return ((String) value).isEmpty() ? new String[0] : ((String) value).split("\\\\", -1);
		String[] s = new String[java.lang.reflect.Array.getLength(value)];
		for (int i = 0; i < s.length; i++) {
			s[i] = String.valueOf(java.lang.reflect.Array.get(value, i));
		}
		return s;
	}

	public double[] getDoubles() {
		if (value instanceof String || value instanceof List || value == null) {
			String[] s = getStrings();
			if (s == null) return null;
			double[] d = new double[s.length];
			for (int i = 0; i < s.length; i++) {
				d[i] = Double.parseDouble(s[i].trim());
			}
			return d;
		}
		double[] d = new double[java.lang.reflect.Array.getLength(value)];
		for (int i = 0; i < d.length; i++) {
			d[i] = ((Number) java.lang.reflect.Array.get(value, i)).doubleValue();
		}
		return d;
	}

	public int[] getInts() {
		if (value instanceof short[]) {
			short[] s = (short[]) value;
			int[] r = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				r[i] = vr == VR.SS ? s[i] : s[i] & 0xffff;
			}
			return r;
		}
		double[] d = getDoubles();
		if (d == null) return null;
		int[] r = new int[d.length];
		for (int i = 0; i < d.length; i++) {
			r[i] = (int) d[i];
		}
		return r;
	}

	public short[] getShorts() {
		if (value instanceof short[]) return (short[]) value;
		if (value instanceof byte[]) {
			byte[] b = (byte[]) value;
			short[] s = new short[b.length / 2];
			for (int i = 0; i < s.length; i++) {
				// Bytes are always read little-endian here; dcm4che2 follows the element's own
				// byte order.
				s[i] = (short) (b[2 * i] & 0xff | b[2 * i + 1] << 8);
			}
			return s;
		}
		int[] v = getInts();
		if (v == null) return null;
		short[] s = new short[v.length];
		for (int i = 0; i < v.length; i++) {
			s[i] = (short) v[i];
		}
		return s;
	}
}
