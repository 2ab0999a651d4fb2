/*
 * Static helpers between data-array and patient coordinates. One builds the 4x4 affine transform
 * from an origin, three direction vectors and spacing. The others map both ways between DICOM
 * anatomical letters and patient-space unit vectors.
 */
package com.dalvelia.renderer.patientspace;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class PatientSpaceUtils
{
  public static Matrix4d createTransformation(Point3d pos, Vector3d row, Vector3d col, Vector3d slice, double xSpacing, double ySpacing, double zSpacing) {
    // Columns 0 to 2 hold the row, column and slice directions scaled by their spacing, and column
    // 3 holds the origin. So index (i,j,k) maps to pos + i*xSpacing*row + j*ySpacing*col +
    // k*zSpacing*slice. E.g. row (1,0,0), xSpacing 0.5 and origin (10,0,0) give x=12 for i=4.
    Matrix4d m = new Matrix4d();
    m.m00 = row.x * xSpacing;
    m.m01 = col.x * ySpacing;
    m.m02 = slice.x * zSpacing;
    m.m03 = pos.x;

    m.m10 = row.y * xSpacing;
    m.m11 = col.y * ySpacing;
    m.m12 = slice.y * zSpacing;
    m.m13 = pos.y;

    m.m20 = row.z * xSpacing;
    m.m21 = col.z * ySpacing;
    m.m22 = slice.z * zSpacing;
    m.m23 = pos.z;

    m.m30 = 0;
    m.m31 = 0;
    m.m32 = 0;
    m.m33 = 1;

    return m;
  }

  /**
   * Mapping of DICOM anatomical Orientation to vectors in patient space
   *
   * @param letter DICOM anatomical orientation, one of R,L,A,P,H,F
   * @return unit vector in patient space direction
   */
  public static Vector3d mapAnatomicalOrientation(char letter)
  {
    // Patient axes follow the DICOM patient coordinate system: +x is L, +y is P and +z is H. Any
    // other letter gives null.
    switch (letter)
    {
      case 'A':
        return new Vector3d(0, -1, 0);
      case 'P':
        return new Vector3d(0, 1, 0);
      case 'L':
        return new Vector3d(1, 0, 0);
      case 'R':
        return new Vector3d(-1, 0, 0);
      case 'H':
        return new Vector3d(0, 0, 1);
      case 'F':
        return new Vector3d(0, 0, -1);
    }
    return null;
  }

  public static class AnatomicalOrientation
  {
    public char letter;
    public double accuracy;

    public AnatomicalOrientation(char letter, double accuracy)
    {
      this.letter = letter;
      this.accuracy = accuracy;
    }
  }

  private static char[] lr = new char[]{'R', ' ', 'L'};
  private static char[] ap = new char[]{'A', ' ', 'P'};
  private static char[] hf = new char[]{'F', ' ', 'H'};

  /**
   * Mapping of vectors in patient space to DICOM anatomical Orientation
   *
   * @param direction vector in patient space direction
   * @return AnatomicalOrientation[3]
   */
  public static AnatomicalOrientation[] mapAnatomicalOrientation(Vector3d direction) {
    // Normalizes the argument in place, so the caller's vector changes.
    direction.normalize();

    AnatomicalOrientation[] ret = new AnatomicalOrientation[3];

    // signum gives -1, 0 or 1, and adding 1 indexes the table, so a negative component picks the
    // first letter, a positive one the last, and zero a blank. Accuracy is the absolute component,
    // e.g. (0.6,-0.8,0) gives L 0.6, A 0.8 and blank 0.
    ret[0] = new AnatomicalOrientation(lr[(int) Math.signum(direction.x) + 1], Math.abs(direction.x));
    ret[1] = new AnatomicalOrientation(ap[(int) Math.signum(direction.y) + 1], Math.abs(direction.y));
    ret[2] = new AnatomicalOrientation(hf[(int) Math.signum(direction.z) + 1], Math.abs(direction.z));

    return ret;
  }

}
