/*
 * Builds the data-to-patient transformation from the geometry in one detector information sequence
 * item instead of the top-level dataset. It selects the item, reads orientation and position from
 * it, and turns them together with the voxel spacing into a matrix. The same axes are also pushed
 * into the calibration. getDetectorAngle derives axes from the patient position, rotated by the
 * view angle.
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

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class DetectorInformationConstr implements IPatientSpaceConstr {
	public DetectorInformationConstr() {
	}

	@Override
	public PatientSpaceTrafo createPatientSpace(
			IPatientSpaceInfo patientSpaceInfo) {
		if(patientSpaceInfo == null)
			return null;
		IInstance instance = patientSpaceInfo.getDicomObject();
		DicomObject dcm = instance.getDicomObject();

		// get DetectorInformationSequence
        DicomElement detInfSeq = dcm.get(Tag.DetectorInformationSequence);
        if(detInfSeq == null || detInfSeq.isEmpty())
        	return null;
		// get detector vector (1-based), clamped to the available items
        int dVec = dcm.getInt(Tag.DetectorVector, 1) - 1;
        if(dVec >= detInfSeq.countItems())
        	dVec = detInfSeq.countItems() - 1;
        if(dVec < 0)
        	dVec = 0;
        DicomObject detInf = detInfSeq.getDicomObject(dVec);
        
        // ImageOrientation
		Vector3d row = new Vector3d();
		Vector3d col = new Vector3d();
		// (width == x, height == y), row == x', col == y'
		Vector3d slice = DcmValue.getImageOrientation(detInf, row, col, null);
		if(slice == null) {
			return null;
		}
		// ImagePosition
		double[] position = detInf.getDoubles(Tag.ImagePositionPatient);
		// Fewer than three position values place the origin at (0,0,0).
		Point3d pos = position != null && position.length > 2 ?
				new Point3d(position[0], position[1], position[2]) : new Point3d();
				
		// Transformation: dataspace -> patientspace
		Matrix4d dataToPatient = PatientSpaceUtils.createTransformation(pos,
				row, col, slice, patientSpaceInfo.getXSpacing(),
				patientSpaceInfo.getYSpacing(), patientSpaceInfo.getZSpacing());
		Calibration calib = patientSpaceInfo.getCalibration();
		if(calib != null)
			calib.setCosines(pos, row, col, slice);
		// Frame of reference and calibration type come from the top-level dataset, not from the
		// chosen item.
		return new PatientSpaceTrafo(dataToPatient, patientSpaceInfo,
				DcmValue.getFrameOfReferenceUid(dcm), calib, 
				DcmValue.getPixelSpacingCalibrationType(dcm), true);
	}

	/**
	 * Returns the slice axis and writes the row and column axes into the given vectors, or returns
	 * null if ViewAngle or a known PatientPosition is missing. The patient position axes are
	 * turned about z by ViewAngle degrees, so 90 degrees maps the HFS row (1,0,0) to (0,1,0).
	 */
	protected Vector3d getDetectorAngle(DicomObject detInf, Vector3d row,
			Vector3d col, DicomObject dcm) {
		if(!detInf.contains(Tag.ViewAngle))
			return null;
		double angle = detInf.getDouble(Tag.ViewAngle);
		String patPos = dcm.getString(Tag.PatientPosition);
		if(patPos == null || patPos.isEmpty())
			return null;
		Vector3d row_ = PatientPositionConstr.resolveRi(patPos);
		Vector3d col_ = PatientPositionConstr.resolveHe(patPos);
		Vector3d sli_ = PatientPositionConstr.resolvePo(patPos);
		if(row_ == null || col_ == null || sli_ == null)
			return null;
		Matrix4d rot = new Matrix4d();
		rot.setIdentity();
		rot.rotZ(angle / 180.0 * Math.PI);
		rot.transform(row_);
		rot.transform(col_);
		rot.transform(sli_);
		row.set(row_);
		col.set(col_);
		return sli_;
	}
}
