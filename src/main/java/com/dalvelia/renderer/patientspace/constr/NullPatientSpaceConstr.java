/*
 * Produces a patient space without any dataset: an identity matrix paired with a placeholder info
 * object.
 */
package com.dalvelia.renderer.patientspace.constr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.patientspace.Calibration;
import com.dalvelia.renderer.patientspace.IPatientSpaceConstr;
import com.dalvelia.renderer.patientspace.IPatientSpaceInfo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;

import java.util.List;

import javax.vecmath.Matrix4d;

public class NullPatientSpaceConstr implements IPatientSpaceConstr {
	public NullPatientSpaceConstr() {
	}

	@Override
	public PatientSpaceTrafo createPatientSpace(IPatientSpaceInfo patientSpaceInfo) {
		Matrix4d dataToPatient = new Matrix4d();
		dataToPatient.setIdentity();
		// The argument is ignored, including null; the result uses frame of reference "NULL", no
		// calibration, an empty calibration type and a false flag.
		return new PatientSpaceTrafo(dataToPatient, new NullPatientSpaceInfo(), "NULL", null, "", false);
	}

	/**
	 * Placeholder info with no instance, image set or calibration, unit spacing and scale, zero
	 * sizes, and not measureable, so callers reading it get fixed values rather than values from a
	 * dataset.
	 */
	protected class NullPatientSpaceInfo implements IPatientSpaceInfo {

		@Override
		public IInstance getDicomObject() {
			return null;
		}

		@Override
		public List<IInstance> getImageSet() {
			return null;
		}

		@Override
		public double getXSpacing() {
			return 1.0;
		}

		@Override
		public double getYSpacing() {
			return 1.0;
		}

		@Override
		public double getZSpacing() {
			return 1.0;
		}

		@Override
		public double getZScale() {
			return 1.0;
		}

		@Override
		public int getXSize() {
			return 0;
		}

		@Override
		public int getYSize() {
			return 0;
		}

		@Override
		public int getZSize() {
			return 0;
		}

		@Override
		public Calibration getCalibration() {
			return null;
		}

		@Override
		public boolean isMeasureable() {
			return false;
		}
	}
}
