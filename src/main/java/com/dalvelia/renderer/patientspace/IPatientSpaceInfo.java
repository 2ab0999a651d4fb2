/*
 * Supplies the instance, image set, voxel spacing, sizes and calibration that patient-space
 * constructors and PatientSpaceTrafo read.
 */
package com.dalvelia.renderer.patientspace;

import com.dalvelia.dicom.IInstance;

import java.util.List;

public interface IPatientSpaceInfo {
  IInstance getDicomObject();
  List<IInstance> getImageSet();
  double getXSpacing();
  double getYSpacing();
  double getZSpacing();
  double getZScale();
  int getXSize();
  int getYSize();
  int getZSize();

  Calibration getCalibration();

  boolean isMeasureable();
}
