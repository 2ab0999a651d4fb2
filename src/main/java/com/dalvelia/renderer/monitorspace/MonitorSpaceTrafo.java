/*
 * Holds the display's millimetre-per-pixel scale, which is 1 in both directions until calibrate()
 * gets a JSON object with cx and cy values. Calibration is accepted only once: later calls are
 * ignored, and so are null objects and objects missing either field. The accepted object is kept
 * and returned by getCalibration().
 */
package com.dalvelia.renderer.monitorspace;

import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.trafo.TrafoStack;

import org.json.JSONObject;

public class MonitorSpaceTrafo {
  protected PatientSpaceTrafo patTrafo;
  protected TrafoStack tStack;
  protected JSONObject calibrated = null;
  protected double mmPixX = 1;
  protected double mmPixY = 1;

  public MonitorSpaceTrafo(PatientSpaceTrafo patTrafo, TrafoStack tStack) {
    this.patTrafo = patTrafo;
    this.tStack = tStack;
  }

  /**
   *
   * @param info should contain the field "cx" and "cy" with mm/pix values for the x and y direction
   */
  public void calibrate(JSONObject info) {
    if (isCalibrated()) return;
    if (info == null) return;
    // Both fields are checked before either is read, so a rejected object leaves both scales
    // unchanged.
    if (!info.has("cx")) return;
    if (!info.has("cy")) return;
    mmPixX = info.getDouble("cx");
    mmPixY = info.getDouble("cy");
    calibrated = info;
  }

  public boolean isCalibrated() {
    if (calibrated != null)
      return true;
    return false;
  }

  public JSONObject getCalibration() {
    return calibrated;
  }

  public double getMMperPixX() {
    return mmPixX;
  }

  public double getMMperPixY() {
    return mmPixY;
  }
}
