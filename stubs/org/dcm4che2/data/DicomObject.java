/*
 * A small replacement for the dcm4che2 toolkit, written for this project
 * (dcm4che2 is served by no registry reached here).
 */
package org.dcm4che2.data;

/** A DICOM data set: elements kept by tag. */
public interface DicomObject extends Iterable<DicomElement> {
	DicomElement get(int tag);

	boolean contains(int tag);

	boolean containsValue(int tag);

	String getString(int tag);

	String[] getStrings(int tag);

	int getInt(int tag);

	int getInt(int tag, int def);

	int[] getInts(int tag);

	short[] getShorts(int tag);

	double getDouble(int tag);

	double getDouble(int tag, double def);

	double[] getDoubles(int tag);

	int resolveTag(int privateTag, String creator);

	DicomElement putString(int tag, VR vr, String value);

	DicomElement putInt(int tag, VR vr, int value);

	DicomElement putShorts(int tag, VR vr, short[] value);

	DicomElement putSequence(int tag);
}
