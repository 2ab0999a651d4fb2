/*
 * Static helpers that read typed values from a DicomObject and substitute defaults or null for
 * absent attributes. They convert signed pixel values and padding values into zero-based lookup
 * table indices, pair window centers with widths, and derive a slice normal from the orientation,
 * turned to follow the image set.
 */
package com.dalvelia.dicom.util;

import com.dalvelia.dicom.IInstance;

import java.util.List;

import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Reads attribute values from DICOM objects.
 */
public class DcmValue {
	public static int getBitsStored(DicomObject dcm) {
		return dcm.getInt(Tag.BitsStored);
	}

	public static int getSignedOffset(DicomObject dcm) {
		// Signed pixels are shifted by half the stored range. Subtraction binds tighter than the
		// shift, so this is 1 << (bits - 1): 12 bits with PixelRepresentation 1 gives 2048, and
		// unsigned pixels give 0.
		return dcm.getInt(Tag.PixelRepresentation) == 1 ? 1 << getBitsStored(dcm) - 1 : 0;
	}

	/** {center, width} of the idx-th window, null when absent. */
	public static double[] getWindowCenterWidth(DicomObject dcm, int idx) {
		double[] c = dcm.getDoubles(Tag.WindowCenter);
		double[] w = dcm.getDoubles(Tag.WindowWidth);
		// Returns null rather than a partial pair when either list is missing or too short;
		// centers "40\400" with a single width give null for idx 1.
		if (c == null || w == null || idx < 0 || idx >= c.length || idx >= w.length) return null;
		return new double[] { c[idx], w[idx] };
	}

	/**
	 * Fills row and col from ImageOrientationPatient and returns the normalised
	 * slice direction, pointing from the first towards the last instance of the image set.
	 */
	public static Vector3d getImageOrientation(DicomObject dcm, Vector3d row, Vector3d col, List<IInstance> imageSet) {
		double[] iop = dcm.getDoubles(Tag.ImageOrientationPatient);
		// With fewer than six values, row and col stay untouched.
		if (iop == null || iop.length < 6) return null;
		row.set(iop[0], iop[1], iop[2]);
		col.set(iop[3], iop[4], iop[5]);
		Vector3d slice = new Vector3d();
		slice.cross(row, col);
		// Parallel or zero vectors give a cross product shorter than 1e-6 and a null result, after
		// row and col have already been filled.
		if (slice.length() < 1e-6) return null;
		slice.normalize();
		if (imageSet != null && imageSet.size() > 1) {
			double[] first = imageSet.get(0).getDicomObject().getDoubles(Tag.ImagePositionPatient);
			double[] last = imageSet.get(imageSet.size() - 1).getDicomObject().getDoubles(Tag.ImagePositionPatient);
			if (first != null && last != null && first.length > 2 && last.length > 2) {
				Vector3d dir = new Vector3d(last[0] - first[0], last[1] - first[1], last[2] - first[2]);
				// Turns the normal to point from the first position to the last. Positions at z 0
				// and z -10 with normal (0,0,1) give a dot product of -10, so the normal becomes
				// (0,0,-1). A dot product of 0 leaves it as it is.
				if (dir.dot(slice) < 0) slice.negate();
			}
		}
		return slice;
	}

	public static String getFrameOfReferenceUid(DicomObject dcm) {
		String uid = dcm.getString(Tag.FrameOfReferenceUID);
		// An absent UID gives the literal string "NULL" instead of null, so the result can always
		// be compared or used as a key.
		return uid != null ? uid : "NULL";
	}

	public static String getPixelSpacingCalibrationType(DicomObject dcm) {
		String type = dcm.getString(Tag.PixelSpacingCalibrationType);
		return type != null ? type : "";
	}

	/** The padded range in lookup table indices, null without PixelPaddingValue. */
	public static PixelPadding getPixelPaddingValues(DicomObject dcm, int signedOffset, int safeValueRange) {
		if (!dcm.containsValue(Tag.PixelPaddingValue)) return null;
		int value = dcm.getInt(Tag.PixelPaddingValue);
		// Without a range limit, the limit defaults to the value itself, giving a one-entry range.
		int limit = dcm.getInt(Tag.PixelPaddingRangeLimit, value);
		// The order of value and limit does not matter: value 100 with limit 50 gives 50..100
		// before the offset. The result is shifted by the signed offset and capped at
		// safeValueRange-1; only the upper end is clipped here. For example, value -2000, limit
		// -1000, offset 2048 and range 4096 give 48..1048.
		return new PixelPadding(Math.min(value, limit) + signedOffset, Math.min(Math.max(value, limit) + signedOffset, safeValueRange - 1));
	}
}
