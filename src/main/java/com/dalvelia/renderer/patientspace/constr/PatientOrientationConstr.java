/*
 * Builds the transformation from the PatientOrientation letters: the first value gives the row
 * axis, the second the column axis, and the slice axis is their cross product. Position still
 * comes from ImagePositionPatient, and the spacing comes from the info object.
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

public class PatientOrientationConstr implements IPatientSpaceConstr {
	public PatientOrientationConstr() {
	}

	@Override
	public PatientSpaceTrafo createPatientSpace(
			IPatientSpaceInfo patientSpaceInfo) {
		if(patientSpaceInfo == null)
			return null;
		IInstance instance = patientSpaceInfo.getDicomObject();

		// read PatientOrientation
		String[] patOri = instance.getDicomObject().getStrings(Tag.PatientOrientation);
		// Both a row and a column value are needed; a single value or a missing tag yields null.
		if(patOri == null || patOri.length < 2)
			return null;
		String xAxis = patOri[0];
		String yAxis = patOri[1];
		Vector3d row = resolve(xAxis);
		Vector3d col = resolve(yAxis);
		if(row == null || col == null)
			return null;
		Vector3d sli = new Vector3d();
		// Slice is row × col; for example, L and P give (1,0,0) × (0,1,0) = (0,0,1).
		sli.cross(row, col);
		double[] position = instance.getDicomObject().getDoubles(Tag.ImagePositionPatient);
		Point3d pos = position != null && position.length > 2 ? new Point3d(position[0], position[1], position[2]) : new Point3d();
		// Transformation: dataspace -> patientspace
		Matrix4d dataToPatient = PatientSpaceUtils.createTransformation(pos,
				row, col, sli, patientSpaceInfo.getXSpacing(),
				patientSpaceInfo.getYSpacing(), patientSpaceInfo.getZSpacing());
		Calibration calib = patientSpaceInfo.getCalibration();
		if(calib != null)
			calib.setCosines(pos, row, col, sli);
		DicomObject dob = instance.getDicomObject();
		return new PatientSpaceTrafo(dataToPatient, patientSpaceInfo,
				DcmValue.getFrameOfReferenceUid(dob), calib, 
				DcmValue.getPixelSpacingCalibrationType(dob), true);
	}
	/**
	 * Maps a direction string to a unit vector. In multi-letter values, each letter's axis is
	 * weighted by 0.5 to the power of its index: "LP" gives (1,0,0) + 0.5·(0,1,0) = (1,0.5,0),
	 * normalized to about (0.894,0.447,0). Any unrecognised letter, or an empty string, prints a
	 * message and returns null.
	 */
	private Vector3d resolve(String dir) {
		Vector3d v = null;
		if(dir.length() != 1) {
			// combined directions: each further letter contributes with half the weight
			for(int i = 0; i < dir.length(); i++) {
				Vector3d vs = resolve(dir.charAt(i));
				if(vs == null) {
					v = null;
					break;
				} else if(v == null)
					v = vs;
				else
					v.scaleAdd(Math.pow(0.5, i), vs, v);
			}
			if(v != null) {
				v.normalize();
				return v;
			}
		} else {
			if((v = resolve(dir.charAt(0))) != null)
				return v;
		}
		System.out.println("PatientOrientation not implemented: " + dir);
		return null;
	}
	/**
	 * Letters are matched case-sensitively; R/L, A/P and F/H are opposite signs on x, y and z, and
	 * any other character returns null.
	 */
	private Vector3d resolve(char c) {
		switch(c) {
		case 'R':
			return new Vector3d(-1.0, 0.0, 0.0);
		case 'L':
			return new Vector3d(1.0, 0.0, 0.0);
		case 'A':
			return new Vector3d(0.0, -1.0, 0.0);
		case 'P':
			return new Vector3d(0.0, 1.0, 0.0);
		case 'F':
			return new Vector3d(0.0, 0.0, -1.0);
		case 'H':
			return new Vector3d(0.0, 0.0, 1.0);
		}
		return null;
	}
}
