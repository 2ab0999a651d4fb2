/*
 * Implements a transformation that leaves coordinates unchanged: getMatrix overwrites the caller's
 * matrix with the identity and returns that same object. Its tickets are constant zero, and
 * resizing, reset and finish do nothing because it keeps no state.
 */
package com.dalvelia.renderer.trafo.identity;

import com.dalvelia.renderer.patientspace.IPatientSpaceInfo;
import com.dalvelia.renderer.trafo.ITrafo;
import com.dalvelia.renderer.trafo.ITrafoView;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.utils.IntHashtable;

import javax.vecmath.Matrix4d;

public class IdentityTrafo implements ITrafo {

	@Override
	public String getId() {
		return "identity";
	}

	@Override
	public ITrafoView createTrafoView(TrafoStack stack) {
		return null;
	}

	@Override
	public int getPixelTicket() {
		return 0;
	}

	@Override
	public int getValidateTicket() {
		return 0;
	}

	@Override
	public int getLocalTicket() {
		return 0;
	}

	@Override
	public Matrix4d getMatrix(Matrix4d prior) {
		// Whatever prior held is overwritten, not combined, and the same instance is returned so
		// no new matrix is allocated; prior must not be null.
		prior.setIdentity();
		return prior;
	}

	@Override
	public void resizeDisplay(int width, int height,
			IPatientSpaceInfo displayedData) {
	}

	@Override
	public ITrafo clone(IntHashtable<int[]> dsDims)
			throws CloneNotSupportedException {
		// The dataset dimensions are ignored because there is nothing to rescale, so this falls
		// through to the plain clone.
		return clone();
	}

	@Override
	public ITrafo clone() throws CloneNotSupportedException {
		return (ITrafo) super.clone();
	}

	@Override
	public void reset(boolean resetLinks) {
	}

	@Override
	public void finish() {
	}

	@Override
	public String toString() {
		return "Identity";
	}
}
