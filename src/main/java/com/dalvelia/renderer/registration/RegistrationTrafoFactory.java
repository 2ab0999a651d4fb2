package com.dalvelia.renderer.registration;

import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.trafo.TrafoStack;

import javax.vecmath.Matrix4d;

public class RegistrationTrafoFactory {
	protected static final RegistrationTrafoFactory instance = new RegistrationTrafoFactory();

	public static RegistrationTrafoFactory getInstance() {
		return instance;
	}

	public Matrix4d createRegistrationTrafo(PatientSpaceTrafo reference, PatientSpaceTrafo registree) {
		// A registration is only built within one frame of reference; otherwise the result is
		// null.
		if (!reference.getFoRUid().equals(registree.getFoRUid())) {
			return null;
		}
		// both are in the same space. therefore p2d and d2p are available.
		Matrix4d p2d = reference.getPatientToData();
		Matrix4d d2p = registree.getDataToPatient();

		// comp = p2d * d2p, so comp * v takes a registree data point to patient space and then
		// into reference data space.
		Matrix4d comp = new Matrix4d();
		comp.setIdentity();
		comp.mul(p2d);
		comp.mul(d2p);
		return comp;
	}

	/**
	 * Null when there is no reference stack or the frames of reference differ.
	 */
	public RegistrationTrafo createRegistrationTrafo(TrafoStack refStack, PatientSpaceTrafo registree) {
		if (refStack == null) {
			// no reference. so no registration is possible.
			return null;
		}
		PatientSpaceTrafo reference = refStack.getPatientSpaceTrafo();
		Matrix4d comp = createRegistrationTrafo(reference, registree);
		if (comp == null) {
			// no registration because both are using different frames of reference.
			return null;
		}
		return new RegistrationTrafo("registration", comp, refStack);
	}
}
