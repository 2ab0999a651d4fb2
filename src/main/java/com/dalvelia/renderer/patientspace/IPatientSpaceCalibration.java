package com.dalvelia.renderer.patientspace;

import javax.vecmath.Matrix4d;

/**
 * Implemented by spaces whose data-to-patient matrix a Calibration can replace.
 */
public interface IPatientSpaceCalibration
{
    /**
     * Allows to calibrate the transformation of this patientspace to e.g. reflect
     * delta x, y, z spacing
     *
     * @param da2pa data array to patient transformation matrix
     */
    void calibrate(Matrix4d da2pa);
}
