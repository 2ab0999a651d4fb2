package com.dalvelia.renderer.trafo;

import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Maps display points to patient space by picking along the view ray, not by matrix alone.
 */
public class TrafoStackProjection extends TrafoStack
{
  protected IPickingSource pickingSrc;
  
  public TrafoStackProjection(PatientSpaceTrafo patTrafo, 
                              LocalSpaceTrafo locTrafo,
                              List<ITrafo> runtimeTrafos,
                              TrafoGeometry geo,
                              IPickingSource posTrace)
  {
    super(patTrafo, locTrafo, runtimeTrafos, geo);
    pickingSrc = posTrace;
  }
  

  @Override
  public void transformVisibleToPatient(Point3d pt)
  {
    // transform viewport point to full dataset
    getDisplayToData().transform(pt);
    // shoot a vector through the dataset
    Vector3d dir = new Vector3d(0, 0, 1);
    // Transforming a Vector3d uses only the 3x3 part, so translation does not affect the
    // direction.
    getDisplayToData().transform(dir);
    dir.normalize();
    // subtract a large value, so that we are behind the dataset
    pt.scaleAdd(-10000, dir, pt);
    // trace
    Point3d hitPoint = pickingSrc.pickPoint(pt, dir);

    pt.set(hitPoint);
    // transform
    getPatientSpaceTrafo().getDataToPatient().transform(pt);
  }
}
