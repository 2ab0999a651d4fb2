package com.dalvelia.dicom;

import org.dcm4che2.data.DicomObject;

/**
 * One image instance: its DICOM object, key, value transform and pixels.
 */
public interface IInstance {
	DicomObject getDicomObject();

	String getKey();

	IValueTrafo getValueTrafo();

	/** The loaded pixels, null until they are loaded. */
	IPixelContainer getPixelContainer();
}
