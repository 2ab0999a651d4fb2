/*
 * Holds the four matrices and the scale-to-fit that TrafoStack.validate derives together; a new
 * instance is built on each rebuild. The getters return the stored matrix objects as they are,
 * without copying them.
 */
package com.dalvelia.renderer.trafo;

import javax.vecmath.Matrix4d;

public class TrafoState
{
  protected Matrix4d data2display;
  protected Matrix4d display2data;
  protected Matrix4d pat2display;
  protected Matrix4d display2pat;
  /**
   * Scale of the chain before the "img.zoom" element, as computed in validate.
   */
  protected double scale2Fit;
  
  public TrafoState(Matrix4d data2display,
                    Matrix4d display2data,
                    Matrix4d pat2display,
                    Matrix4d display2pat,
                    double scale2Fit)
  {
    this.data2display = data2display;
    this.display2data = display2data;
    this.pat2display = pat2display;
    this.display2pat = display2pat;
    this.scale2Fit = scale2Fit;
  }

  public Matrix4d getDataToDisplay()
  {
    return data2display;
  }

  public Matrix4d getDisplayToData()
  {
    return display2data;
  }
  
  public Matrix4d getPatientToDisplay()
  {
    return pat2display;
  }
  
  public Matrix4d getDisplayToPatient()
  {
    return display2pat;
  }
  
  public double getScaleToFit()
  {
    return scale2Fit;
  }
}
