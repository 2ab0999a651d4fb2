package com.dalvelia.renderer.interaction.switchpg;

import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.gui.IButtonAvailableChecker;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;

public class SwitchPgHandlerAvailable implements IButtonAvailableChecker {

	@Override
	public boolean isAvailable(ContextMenuInfo menInfo) {
		ImageSetContainer cont = menInfo.getImageSetContainer();
		DicomObject hp = cont.getHangingProtocol();
		// (0072,0200) Display Sets Sequence
		DicomElement dss = hp.get(7471616);
		for (int i=0; i<dss.countItems(); i++) {
			// (0072,0204) Display Set Presentation Group
			if (dss.getDicomObject(i).getInt(7471620) > 1) {
				return true;
			}
		}
		return false;
	}

}
