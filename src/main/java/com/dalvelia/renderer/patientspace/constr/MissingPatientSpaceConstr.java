/*
 * Builds a transformation that ignores any orientation or position in the dataset. The axes are
 * the unit x, y and z vectors at the origin, so the result depends only on the info object's
 * spacing.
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

public class MissingPatientSpaceConstr implements IPatientSpaceConstr {
	public MissingPatientSpaceConstr() {
	}

	@Override
	public PatientSpaceTrafo createPatientSpace(
			IPatientSpaceInfo patientSpaceInfo) {
		if(patientSpaceInfo == null)
			return null;
		// The instance's dataset is read only for the frame of reference UID and calibration type
		// at the end.
		IInstance instance = patientSpaceInfo.getDicomObject();
		
		// ImagePosition
		Point3d pos = new Point3d();
		// ImageOrientation
		Vector3d row = new Vector3d(1.0, 0.0, 0.0);
		Vector3d col = new Vector3d(0.0, 1.0, 0.0);
		Vector3d slice = new Vector3d(0.0, 0.0, 1.0);
		// Transformation: dataspace -> patientspace
		Matrix4d dataToPatient = PatientSpaceUtils.createTransformation(pos,
				row, col, slice, patientSpaceInfo.getXSpacing(),
				patientSpaceInfo.getYSpacing(), patientSpaceInfo.getZSpacing());
		// The calibration, if any, gets the same unit axes and origin.
		Calibration calib = patientSpaceInfo.getCalibration();
		if(calib != null)
			calib.setCosines(pos, row, col, slice);
		DicomObject dob = instance.getDicomObject();
		// The last argument is false, whereas the constructors that read geometry from the dataset
		// pass true.
		return new PatientSpaceTrafo(dataToPatient, patientSpaceInfo,
				DcmValue.getFrameOfReferenceUid(dob), calib, 
				DcmValue.getPixelSpacingCalibrationType(dob), false);
	}
}
