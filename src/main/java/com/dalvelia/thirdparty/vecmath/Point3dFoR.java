package com.dalvelia.thirdparty.vecmath;

import javax.vecmath.Point3d;

/**
 * A point in the patient space of a frame of reference.
 */
public class Point3dFoR extends Point3d {
	private static final long serialVersionUID = 1L;
	protected String foRUid;

	public Point3dFoR(Point3d p, String foRUid) {
		super(p);
		this.foRUid = foRUid;
	}

	public String getFoRUid() {
		return foRUid;
	}
}
