/*
 * Collects a volume's origin and its unit row, column and slice directions, then rebuilds the
 * data-to-patient matrix with new voxel spacing and passes it to the registered
 * IPatientSpaceCalibration. The cosines must be set before setSpacing or removeSpacing is called,
 * since both hand them to PatientSpaceUtils.createTransformation.
 */
package com.dalvelia.renderer.patientspace;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Calibration
{
    protected Point3d pos;
    protected Vector3d row;
    protected Vector3d col;
    protected Vector3d sli;

    protected IPatientSpaceCalibration calibrateable;
    protected boolean isCalibrated = false;

    public void setCosines(Point3d pos, Vector3d row, Vector3d col, Vector3d sli)
    {
        this.pos = pos;
        this.row = row;
        this.col = col;
        this.sli = sli;
    }

    public void setCosines(Matrix4d da2pa)
    {
        // Each column of the upper 3x3 holds an axis scaled by its spacing, so normalizing strips
        // the old spacing, e.g. column (0.5,0,0) becomes row (1,0,0). The fourth column is the
        // origin.
        row = new Vector3d(da2pa.m00, da2pa.m10, da2pa.m20);
        col = new Vector3d(da2pa.m01, da2pa.m11, da2pa.m21);
        sli = new Vector3d(da2pa.m02, da2pa.m12, da2pa.m22);
        pos = new Point3d(da2pa.m03, da2pa.m13, da2pa.m23);

        row.normalize();
        col.normalize();
        sli.normalize();
    }

    public void setPatientSpaceCalibration(IPatientSpaceCalibration calibrateable)
    {
        this.calibrateable = calibrateable;
    }

    public void setSpacing(double xSpacing, double ySpacing, double zSpacing)
    {
        if (calibrateable != null)
        {
            Matrix4d da2pa = PatientSpaceUtils.createTransformation(pos, row, col, sli, xSpacing, ySpacing, zSpacing);
            calibrateable.calibrate(da2pa);
        }
        // The flag is set even when no target is registered.
        isCalibrated = true;
    }

    public void removeSpacing()
    {
        if (calibrateable != null)
        {
            // Spacing 1,1,1 makes one data index step one patient unit, and the flag returns to
            // false.
            Matrix4d da2pa = PatientSpaceUtils.createTransformation(pos, row, col, sli, 1, 1, 1);
            calibrateable.calibrate(da2pa);
        }
        isCalibrated = false;
    }


    public boolean isCalibrated()
    {
        return isCalibrated;
    }
}
