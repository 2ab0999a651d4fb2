/*
 * Checks whether a blend fits a pair of display-set objects, and builds it for that pair.
 */
package com.dalvelia.renderer;

import org.dcm4che2.data.DicomObject;

public interface IBlendingConstr 
{
	public boolean isApplicable(DicomObject prev, DicomObject next);
	public IBlending create(DicomObject prev, DicomObject next);
}
