/*
 * Strategy used by PatientSpaceTrafoFactory, where a null result passes to the next one.
 */
package com.dalvelia.renderer.patientspace;

public interface IPatientSpaceConstr {
  PatientSpaceTrafo createPatientSpace(IPatientSpaceInfo info);
}
