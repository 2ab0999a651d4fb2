/*
 * Places a rendered image in the display space of a reference trafo stack. It does this by
 * combining the reference stack's data-to-display matrix with a fixed reference-to-registration
 * matrix. Geometry, display resizing and both tickets are passed on to the reference stack, so
 * this trafo follows any change made to the reference view.
 */
package com.dalvelia.renderer.registration;

import com.dalvelia.renderer.patientspace.IPatientSpaceInfo;
import com.dalvelia.renderer.trafo.ITrafo;
import com.dalvelia.renderer.trafo.ITrafoView;
import com.dalvelia.renderer.trafo.Trafo;
import com.dalvelia.renderer.trafo.TrafoGeometry;
import com.dalvelia.renderer.trafo.TrafoStack;

import javax.vecmath.Matrix4d;

/**
 * Trafo for a rendered image in registration space.
 */
public class RegistrationTrafo extends Trafo {
	protected Matrix4d refToReg;
	protected TrafoStack refStack;

	public RegistrationTrafo(String id, Matrix4d refToReg, TrafoStack refStack) {
		super(id);
		this.refToReg = refToReg;
		this.refStack = refStack;
	}

	public TrafoGeometry getGeometry() {
		return refStack.getGeometry();
	}

	@Override
	public ITrafoView createTrafoView(TrafoStack stack) {
		return null;
	}

	@Override
	public Matrix4d getMatrix(Matrix4d prior) {
		// Changes and returns the caller's matrix. Because vecmath mul multiplies on the right,
		// the result is prior × dataToDisplay × refToReg, so refToReg acts on points first.
		prior.mul(refStack.getDataToDisplay());
		prior.mul(refToReg);
		return prior;
	}

	public Matrix4d getRef2Reg() {
		// Returns a copy, so callers cannot change the stored registration in place.
		return (Matrix4d) refToReg.clone();
	}

	@Override
	public int getPixelTicket() {
		// Adding this trafo's own ticket to the reference stack's ticket makes the value move when
		// either of them changes.
		return ticket + refStack.getPixelTicket();
	}

	@Override
	public int getValidateTicket() {
		return ticket + refStack.getValidateTicket();
	}

	@Override
	public void resizeDisplay(int width, int height, IPatientSpaceInfo displayedData) {
		// The patient-space info is not used; only the reference stack is resized.
		refStack.resizeDisplay(width, height);
	}

	@Override
	public ITrafo clone() throws CloneNotSupportedException {
		RegistrationTrafo c = (RegistrationTrafo) super.clone();
		// Only refStack is replaced with a clone here, so the copy can be resized without touching
		// the original's reference view.
		c.refStack = refStack.clone();
		return c;
	}
}
