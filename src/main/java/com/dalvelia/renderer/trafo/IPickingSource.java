/*
 * Returns a picked point for a ray given by origin and direction.
 */
package com.dalvelia.renderer.trafo;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public interface IPickingSource
{
	Point3d pickPoint(Point3d o, Vector3d dir);
}
