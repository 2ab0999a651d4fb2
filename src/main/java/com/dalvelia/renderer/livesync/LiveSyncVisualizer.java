/*
 * Brings a live point into the frame of reference of a render stack's patient-space transform.
 * When the two frames differ, it looks up a registration matrix between them.
 */
package com.dalvelia.renderer.livesync;

import com.dalvelia.renderer.reg.RegistrationContainer;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.thirdparty.vecmath.Point3dFoR;

import javax.vecmath.Matrix4d;

public class LiveSyncVisualizer {

	protected RegistrationContainer cont;

	protected Point3dFoR checkFor(TrafoStack tStackRen,Point3dFoR livePoint) {
		String forUidRen=tStackRen.getPatientSpaceTrafo().getFoRUid();
		if(!forUidRen.equals(livePoint.getFoRUid())) { // different frames of reference: use the registration
			// The registration container is fetched on the first frame mismatch and then kept in
			// the field.
			if(cont==null) cont=RegistrationContainer.accessCont();
			Matrix4d trans=cont.get(livePoint.getFoRUid(), forUidRen);
			// Without a registration for this pair of frames, the caller gets null rather than an
			// untransformed point.
			if(trans==null) return null;
			// A new point tagged with the render frame is transformed, not the object passed in.
			livePoint=new Point3dFoR(livePoint,forUidRen);
			trans.transform(livePoint);
		}
		return livePoint;
	}
}
