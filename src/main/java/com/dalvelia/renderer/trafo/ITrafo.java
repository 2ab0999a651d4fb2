/*
 * Contract for one step of a trafo stack: it has an id, creates views, reports change tickets,
 * combines its matrix with a prior one, resizes to the display and clones with an int-keyed table.
 * ExtPt is the extension point TrafoFactory loads constructors from.
 */
package com.dalvelia.renderer.trafo;

import com.dalvelia.renderer.patientspace.IPatientSpaceInfo;
import com.dalvelia.utils.IntHashtable;

import javax.vecmath.Matrix4d;

public interface ITrafo extends Cloneable
{
	String ExtPt = "com.dalvelia.renderer.TrafoProvider";
	
	String getId();
	ITrafoView createTrafoView(TrafoStack tStack);
	
	int getPixelTicket();
	int getValidateTicket();
	int getLocalTicket();

	Matrix4d getMatrix(Matrix4d prior);

	void resizeDisplay(int width, int height, IPatientSpaceInfo patInfo);
	
	ITrafo clone(IntHashtable<int[]> dsDims) throws CloneNotSupportedException;
	
	void reset(boolean resetLinks);
	void finish();
}
