/*
 * Builds the transformation from the PatientPosition code alone. The code is looked up in three
 * tables that give the row, column and slice axes; the row axis is negated, and the result is
 * combined with ImagePositionPatient and the spacing. The three static lookups are public and are
 * also used by DetectorInformationConstr.getDetectorAngle, which takes resolveRi without the
 * negation.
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

public class PatientPositionConstr implements IPatientSpaceConstr {
	public PatientPositionConstr() {
	}

	@Override
	public PatientSpaceTrafo createPatientSpace(
			IPatientSpaceInfo patientSpaceInfo) {
		if(patientSpaceInfo == null)
			return null;
		IInstance instance = patientSpaceInfo.getDicomObject();
		
		// get patient position
		String patPos = instance.getDicomObject().getString(Tag.PatientPosition);
		if(patPos == null || patPos.isEmpty())
			return null;

		// Only the eight exact codes HFS, HFP, HFDR, HFDL, FFS, FFP, FFDR and FFDL resolve;
		// anything else, including lowercase text, gives null, and the method then returns null.
		Vector3d row = resolveRi(patPos);
		Vector3d col = resolveHe(patPos);
		Vector3d sli = resolvePo(patPos);
		if(row == null || col == null || sli == null)
			return null;
		// Row is the negated resolveRi value: for HFS this turns (1,0,0) into (-1,0,0), with
		// column (0,0,1) and slice (0,1,0).
		row.negate();
		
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
	 * Row-table lookup: supine and prone map to ±x, with the sign flipped between head first and
	 * feet first (HFS +x, FFS -x). Decubitus codes map to ±y, -y for right and +y for left.
	 */
	public static Vector3d resolveRi(String p) {
		if(p.equals("HFS")) {
			return new Vector3d(1.0, 0.0, 0.0);
		} else if(p.equals("HFP")) {
			return new Vector3d(-1.0, 0.0, 0.0);
		} else if(p.equals("HFDR")) {
			return new Vector3d(0.0, -1.0, 0.0);
		} else if(p.equals("HFDL")) {
			return new Vector3d(0.0, 1.0, 0.0);
		} else if(p.equals("FFS")) {
			return new Vector3d(-1.0, 0.0, 0.0);
		} else if(p.equals("FFP")) {
			return new Vector3d(1.0, 0.0, 0.0);
		} else if(p.equals("FFDR")) {
			return new Vector3d(0.0, -1.0, 0.0);
		} else if(p.equals("FFDL")) {
			return new Vector3d(0.0, 1.0, 0.0);
		}
		return null;
	}
	/**
	 * Slice-table lookup: supine gives +y and prone -y for both head first and feet first;
	 * decubitus gives ±x, with HFDR +x and FFDR -x.
	 */
	public static Vector3d resolvePo(String p) {
		if(p.equals("HFS")) {
			return new Vector3d(0.0, 1.0, 0.0);
		} else if(p.equals("HFP")) {
			return new Vector3d(0.0, -1.0, 0.0);
		} else if(p.equals("HFDR")) {
			return new Vector3d(1.0, 0.0, 0.0);
		} else if(p.equals("HFDL")) {
			return new Vector3d(-1.0, 0.0, 0.0);
		} else if(p.equals("FFS")) {
			return new Vector3d(0.0, 1.0, 0.0);
		} else if(p.equals("FFP")) {
			return new Vector3d(0.0, -1.0, 0.0);
		} else if(p.equals("FFDR")) {
			return new Vector3d(-1.0, 0.0, 0.0);
		} else if(p.equals("FFDL")) {
			return new Vector3d(1.0, 0.0, 0.0);
		}
		return null;
	}
	/**
	 * Column-table lookup depends only on head first or feet first: every HF code gives +z and
	 * every FF code gives -z.
	 */
	public static Vector3d resolveHe(String p) {
		if(p.equals("HFS")) {
			return new Vector3d(0.0, 0.0, 1.0);
		} else if(p.equals("HFP")) {
			return new Vector3d(0.0, 0.0, 1.0);
		} else if(p.equals("HFDR")) {
			return new Vector3d(0.0, 0.0, 1.0);
		} else if(p.equals("HFDL")) {
			return new Vector3d(0.0, 0.0, 1.0);
		} else if(p.equals("FFS")) {
			return new Vector3d(0.0, 0.0, -1.0);
		} else if(p.equals("FFP")) {
			return new Vector3d(0.0, 0.0, -1.0);
		} else if(p.equals("FFDR")) {
			return new Vector3d(0.0, 0.0, -1.0);
		} else if(p.equals("FFDL")) {
			return new Vector3d(0.0, 0.0, -1.0);
		}
		return null;
	}
}
