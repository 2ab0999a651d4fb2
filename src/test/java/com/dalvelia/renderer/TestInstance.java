/*
 * Serves as both instance and value transform in tests: a 12-bit unsigned MONOCHROME2 image whose
 * stored values pass through unchanged apart from the rescale slope and intercept read from its
 * own header. Tests edit that header to vary lookup table building, and createKey derives a key
 * from the rescale alone, so instances with the same rescale share a key.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.IValueTrafo;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/** The viewer's instance as a caller hands it in: unsigned 12 bit, stored value = lookup table index. */
public class TestInstance implements IInstance, IValueTrafo {
	public final DicomObject dcm = new BasicDicomObject();
	public final String key;
	/**
	 * Volatile so a container set by withPixels on one thread is visible to others.
	 */
	public volatile IPixelContainer pixels;

	public TestInstance(String key) {
		this.key = key;
		dcm.putInt(Tag.BitsStored, VR.US, 12);
		dcm.putInt(Tag.PixelRepresentation, VR.US, 0);
		dcm.putString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
	}

	/** Pixels whose histogram spans min to max. */
	public TestInstance withPixels(int min, int max) {
		IHistogram histo = new IHistogram() {
			public int getMinValue() {
				return min;
			}

			public int getMaxValue() {
				return max;
			}
		};
		pixels = inst -> histo;
		return this;
	}

	public DicomObject getDicomObject() {
		return dcm;
	}

	public String getKey() {
		return key;
	}

	public IValueTrafo getValueTrafo() {
		return this;
	}

	public IPixelContainer getPixelContainer() {
		return pixels;
	}

	public int getSignedOffset() {
		return 0;
	}

	public boolean hasSignedOffset() {
		return false;
	}

	public int getSafeValueRange() {
		return 4096;
	}

	public int getOptimizedValueOffset() {
		return 0;
	}

	public int getOptimizedValueRange() {
		return 4096;
	}

	public int getMinLogical() {
		return 0;
	}

	public int getMaxLogical() {
		return 4095;
	}

	public double st2da(double value) {
		return value;
	}

	public double st2re(double value) {
		// Slope 2 and intercept -1024 map stored 1000 to 976, and re2st maps 976 back to 1000.
		return value * dcm.getDouble(Tag.RescaleSlope, 1) + dcm.getDouble(Tag.RescaleIntercept, 0);
	}

	public double re2st(double value) {
		return (value - dcm.getDouble(Tag.RescaleIntercept, 0)) / dcm.getDouble(Tag.RescaleSlope, 1);
	}

	public double lo2st(double value) {
		return value;
	}

	public String createKey() {
		// Without rescale in the header this gives "u12_1.0_0.0".
		return "u12_" + dcm.getDouble(Tag.RescaleSlope, 1) + "_" + dcm.getDouble(Tag.RescaleIntercept, 0);
	}
}
