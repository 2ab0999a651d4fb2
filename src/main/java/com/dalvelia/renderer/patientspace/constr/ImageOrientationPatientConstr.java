/*
 * Builds the data-to-patient transformation from the instance's own image orientation and
 * position, scaled by the spacing of the info object, and hands the same axes to the calibration
 * when one exists.
 */
package com.dalvelia.renderer.patientspace.constr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.util.DcmValue;
import com.dalvelia.renderer.patientspace.Calibration;
import com.dalvelia.renderer.patientspace.IPatientSpaceConstr;
import com.dalvelia.renderer.patientspace.IPatientSpaceInfo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceUtils;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class ImageOrientationPatientConstr implements IPatientSpaceConstr {
	public ImageOrientationPatientConstr() {
	}

	@Override
	public PatientSpaceTrafo createPatientSpace(
			IPatientSpaceInfo patientSpaceInfo) {
		if(patientSpaceInfo == null)
			return null;
		IInstance instance = patientSpaceInfo.getDicomObject();
		
		// ImageOrientation
		Vector3d row = new Vector3d();
		Vector3d col = new Vector3d();
		// (width == x, height == y), row == x', col == y'
		Vector3d slice = DcmValue.getImageOrientation(instance.getDicomObject(), 
				row, col, patientSpaceInfo.getImageSet());
		if(slice == null) {
			return null;
		}
		// ImagePosition
		double[] position = instance.getDicomObject().getDoubles(Tag.ImagePositionPatient);
		// A missing or short ImagePositionPatient leaves the origin at (0,0,0) instead of failing.
		Point3d pos = position != null && position.length > 2 ? new Point3d(position[0], position[1], position[2]) : new Point3d();
		// Transformation: dataspace -> patientspace
		Matrix4d dataToPatient = PatientSpaceUtils.createTransformation(pos,
				row, col, slice, patientSpaceInfo.getXSpacing(),
				patientSpaceInfo.getYSpacing(), patientSpaceInfo.getZSpacing());
		Calibration calib = patientSpaceInfo.getCalibration();
		// The calibration receives the same origin and axes as the matrix, so the two stay
		// consistent.
		if(calib != null)
			calib.setCosines(pos, row, col, slice);
		DicomObject dob = instance.getDicomObject();
		// The last argument is true here; MissingPatientSpaceConstr passes false in the same slot.
		return new PatientSpaceTrafo(dataToPatient, patientSpaceInfo,
				DcmValue.getFrameOfReferenceUid(dob), calib, 
				DcmValue.getPixelSpacingCalibrationType(dob), true);
	}
}
