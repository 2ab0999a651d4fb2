/*
 * Singleton that asks a fixed list of IPatientSpaceConstr implementations, in the order they were
 * added, to build a PatientSpaceTrafo, and returns the first non-null result.
 */
package com.dalvelia.renderer.patientspace;

import com.dalvelia.renderer.patientspace.constr.DetectorInformationConstr;
import com.dalvelia.renderer.patientspace.constr.ImageOrientationPatientConstr;
import com.dalvelia.renderer.patientspace.constr.MissingPatientSpaceConstr;
import com.dalvelia.renderer.patientspace.constr.NullPatientSpaceConstr;
import com.dalvelia.renderer.patientspace.constr.PatientOrientationConstr;

import java.util.ArrayList;
import java.util.List;

public class PatientSpaceTrafoFactory {
    protected static final PatientSpaceTrafoFactory instance = new PatientSpaceTrafoFactory();

    public static PatientSpaceTrafoFactory getInstance()
    {
        return instance;
    }

    protected List<IPatientSpaceConstr> constrs = new ArrayList<IPatientSpaceConstr>();

    private PatientSpaceTrafoFactory()
    {
        // order is vital here!
        constrs.add(new ImageOrientationPatientConstr());
        constrs.add(new DetectorInformationConstr());
        constrs.add(new PatientOrientationConstr());
        constrs.add(new MissingPatientSpaceConstr());
        constrs.add(new NullPatientSpaceConstr());
    }

    public PatientSpaceTrafo createPatientSpaceTrafo(IPatientSpaceInfo info)
    {
        PatientSpaceTrafo ret = null;
        for (int i = 0; i < constrs.size(); i++)
        {
            ret = constrs.get(i).createPatientSpace(info);
            if (ret != null)
                return ret;
        }
        // Reached only when every constructor returned null, so the result is null.
        return ret;
    }
}
