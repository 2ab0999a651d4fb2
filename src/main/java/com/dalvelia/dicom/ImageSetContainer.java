/*
 * Holds the hanging protocol DICOM object given at construction and returns it unchanged from its
 * getter.
 */
package com.dalvelia.dicom;

import org.dcm4che2.data.DicomObject;

public class ImageSetContainer {
	protected DicomObject hangingProtocol;

	public ImageSetContainer(DicomObject hangingProtocol) {
		this.hangingProtocol = hangingProtocol;
	}

	public DicomObject getHangingProtocol() {
		return hangingProtocol;
	}
}
