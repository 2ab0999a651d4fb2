/*
 * A small replacement for the dcm4che2 toolkit, written for this project
 * (dcm4che2 is served by no registry reached here).
 */
package org.dcm4che2.data;

import java.util.Iterator;
import java.util.TreeMap;

/** A data set kept in tag order. */
public class BasicDicomObject implements DicomObject {
	protected final TreeMap<Integer, DicomElement> elements = new TreeMap<Integer, DicomElement>(Integer::compareUnsigned);

	public Iterator<DicomElement> iterator() {
		return elements.values().iterator();
	}

	public DicomElement get(int tag) {
		return elements.get(tag);
	}

	public boolean contains(int tag) {
		return elements.containsKey(tag);
	}

	public boolean containsValue(int tag) {
		DicomElement e = get(tag);
		return e != null && !e.isEmpty();
	}

	public String getString(int tag) {
		String[] s = getStrings(tag);
		return s != null && s.length > 0 ? s[0] : null;
	}

	public String[] getStrings(int tag) {
		DicomElement e = get(tag);
		return e != null ? e.getStrings() : null;
	}

	public int getInt(int tag) {
		return getInt(tag, 0);
	}

	public int getInt(int tag, int def) {
		int[] v = getInts(tag);
		return v != null && v.length > 0 ? v[0] : def;
	}

	public int[] getInts(int tag) {
		DicomElement e = get(tag);
		return e != null ? e.getInts() : null;
	}

	public short[] getShorts(int tag) {
		DicomElement e = get(tag);
		return e != null ? e.getShorts() : null;
	}

	public double getDouble(int tag) {
		return getDouble(tag, 0);
	}

	public double getDouble(int tag, double def) {
		double[] v = getDoubles(tag);
		return v != null && v.length > 0 ? v[0] : def;
	}

	public double[] getDoubles(int tag) {
		DicomElement e = get(tag);
		return e != null ? e.getDoubles() : null;
	}

	/** The private creator block of the group that holds creator, or -1. */
	public int resolveTag(int privateTag, String creator) {
		int group = privateTag & 0xffff0000;
		for (int block = 0x10; block <= 0xff; block++) {
			if (creator.equals(getString(group | block))) {
				return group | block << 8 | privateTag & 0xff;
			}
		}
		return -1;
	}

	protected DicomElement put(int tag, VR vr, Object value) {
		DicomElement e = new DicomElement(tag, vr, value);
		elements.put(tag, e);
		return e;
	}

	public DicomElement putString(int tag, VR vr, String value) {
		return put(tag, vr, value);
	}

	public DicomElement putInt(int tag, VR vr, int value) {
		return put(tag, vr, vr.isString() ? String.valueOf(value) : new int[] { value });
	}

	/**
	 * The array is kept as given, so later writes to it show through; dcm4che2 encodes the values
	 * into the element's own bytes.
	 */
	public DicomElement putShorts(int tag, VR vr, short[] value) {
		return put(tag, vr, value);
	}

	public DicomElement putSequence(int tag) {
		return put(tag, VR.SQ, null);
	}
}
