/*
 * Holds a volume's data-to-patient matrix and its inverse, along with the volume size and
 * frame-of-reference UID, and reports the length unit to display. It is also the
 * IPatientSpaceCalibration target. A Calibration passed to the constructor, or made by
 * createCalibration, registers this object. Each calibrate() call then replaces both matrices and
 * increments a ticket, so callers can tell that the transform changed.
 */
package com.dalvelia.renderer.patientspace;

import javax.vecmath.Matrix4d;

public class PatientSpaceTrafo implements IPatientSpaceCalibration {
  protected String foRUid;

  protected IPatientSpaceInfo info;
  protected Matrix4d dataToPatient;
  protected Matrix4d patientToData;
  protected int xSize, ySize, zSize;
  protected Calibration calibration;

  protected int calibrationTicket = 0;
  protected String pixelSpacingCalibrationType;
  protected boolean oriented;

  public PatientSpaceTrafo(Matrix4d dataToPatient, IPatientSpaceInfo info, String foRUid, Calibration calibration, String pixelSpacingCalibrationType, boolean oriented) {
    this.info = info;
    this.dataToPatient = dataToPatient;
    // The copy is inverted at the end of the constructor, so patientToData starts as the inverse
    // of dataToPatient.
    this.patientToData = new Matrix4d(dataToPatient);

    xSize = info.getXSize();
    ySize = info.getYSize();
    zSize = info.getZSize();

    this.foRUid = foRUid;
    this.oriented = oriented;

    this.calibration = calibration;
    if (calibration != null)
      calibration.setPatientSpaceCalibration(this);

    this.pixelSpacingCalibrationType = pixelSpacingCalibrationType;

    patientToData.invert();
  }

  public IPatientSpaceInfo getInfo() {
    return info;
  }

  public Matrix4d getDataToPatient() {
    return dataToPatient;
  }

  public Matrix4d getPatientToData() {
    return patientToData;
  }

  public int getXSize() {
    return xSize;
  }

  public int getYSize() {
    return ySize;
  }

  public int getZSize() {
    return zSize;
  }

  public String getFoRUid() {
    return foRUid;
  }

  public String getFoRPath() {
    // E.g. UID 1.2.3 gives 1_2_3.
    return foRUid.replace('.', '_');
  }

  public Calibration getCalibration() {
    return calibration;
  }

  public synchronized Calibration createCalibration() {
    // Returns any existing calibration. Otherwise a new one takes its cosines from the current
    // matrix, with the spacing normalized out.
    if (calibration != null) return calibration;
    calibration = new Calibration();
    calibration.setPatientSpaceCalibration(this);
    calibration.setCosines(dataToPatient);

    return calibration;
  }

  public boolean isCalibrated() {
    // With no Calibration object, the matrix given at construction is used as is and counts as
    // calibrated.
    if (calibration == null) return true;

    return calibration.isCalibrated();
  }

  public String getPixelSpacingCalibrationType() {
    return pixelSpacingCalibrationType;
  }


  public void calibrate(Matrix4d da2pa) {
    // set data to patient and its inverse
    Matrix4d pa2da = new Matrix4d(da2pa);
    pa2da.invert();

    dataToPatient = da2pa;
    patientToData = pa2da;

    // The ticket counts calibrate calls, so a value saved earlier can be compared with getTicket()
    // to spot a change.
    calibrationTicket++;
  }

  public int getTicket() {
    return calibrationTicket;
  }

  public boolean isOriented() {
    return oriented;
  }

  public boolean isMeasureable() {
    return info.isMeasureable();
  }

  public String getUnit() {
    // Gives px when a Calibration exists but has no spacing set, and mm[USER] when a Calibration
    // object is attached and has spacing. Otherwise it gives mm for an empty pixel spacing
    // calibration type, or mm[type] for any other type.
    if (!isCalibrated()) return "px";
    if (getCalibration() != null) {
      return "mm[USER]";
    } else {
      String psct = getPixelSpacingCalibrationType();
      return "".equals(psct) ? "mm" : new StringBuilder().append("mm[").append(getPixelSpacingCalibrationType()).append("]").toString();
    }
  }

  public String getUnitUCUM() {
    if (!isCalibrated()) return null;
    return "UCUM^mm";
  }

  public String getUnitCm() {
    // Same choice as getUnit, with cm in place of mm.
    if (!isCalibrated()) return "px";
    if (getCalibration() != null) {
      return "cm[USER]";
    } else {
      String psct = getPixelSpacingCalibrationType();
      return "".equals(psct) ? "cm" : new StringBuilder().append("cm[").append(getPixelSpacingCalibrationType()).append("]").toString();
    }
  }

  public String getUnitCmUCUM() {
    if (!isCalibrated()) return null;
    return "UCUM^cm";
  }
}
