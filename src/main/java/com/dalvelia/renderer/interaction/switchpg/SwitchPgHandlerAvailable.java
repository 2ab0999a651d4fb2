/*
 * Decides whether page-switch buttons are offered in a context menu, by checking the display sets
 * of the image set's hanging protocol for presentation group numbers.
 */
package com.dalvelia.renderer.interaction.switchpg;

import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.gui.IButtonAvailableChecker;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class SwitchPgHandlerAvailable implements IButtonAvailableChecker {

	@Override
	public boolean isAvailable(ContextMenuInfo menInfo) {
		ImageSetContainer cont = menInfo.getImageSetContainer();
		DicomObject hp = cont.getHangingProtocol();
		DicomElement dss = hp.get(Tag.DisplaySetsSequence);
		// Returns true at the first display set whose presentation group number exceeds 1; a
		// sequence with no items yields false.
		for (int i=0; i<dss.countItems(); i++) {
			if (dss.getDicomObject(i).getInt(Tag.DisplaySetPresentationGroup) > 1) {
				return true;
			}
		}
		return false;
	}

}
