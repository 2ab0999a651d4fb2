/*
 * Stores the latest parameters and presentation state handed in by one caller, and builds the
 * lookup table on demand for another. Each applyParamsTF increments jsonTicket. accessLut obtains
 * a table from SharedLuts on first use and updates it only when lutTicket lags behind jsonTicket.
 * waitForLut blocks up to a minute for the first parameters, relying on the same object monitor.
 */
package com.dalvelia.renderer.lut;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.util.DcmValue;
import com.dalvelia.utils.sync.Synced;

import java.awt.image.BufferedImage;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

public class LazyLut {

	protected JSONObject json;
	protected int jsonTicket=-1;
	protected LookupTable lut;
	protected int lutTicket=-1;

	protected IInstance inst;
	protected int signedOffset;
	
	protected DicomObject pState;
	protected SharedLuts sharedLuts;
	
	protected LookupTable lookupTable;
	
	public LazyLut(IInstance instance,Map<String,Object> params) {
		inst=instance;
		signedOffset=DcmValue.getSignedOffset(instance.getDicomObject());
		sharedLuts=(SharedLuts) Synced.access(params, "SharedLuts",SharedLuts.class);
	}
	
	public synchronized void applyParamsTF(JSONObject json, DicomObject pState) {
		this.json=json;
		jsonTicket++;
		this.pState=pState;
		// A waiter can only be blocked before any table exists, so notification is limited to that
		// case.
		if(lookupTable==null) notifyAll();
	}
	
	public synchronized LookupTable accessLut() {
		if(json==null) return null;
		if(jsonTicket==lutTicket) return lookupTable;
		// The presentation state is used only when the table is first obtained; later states
		// passed in do not replace the table.
		if(lookupTable==null) {
			lookupTable=sharedLuts.createOrShareLut(inst, pState);
		}
		
		lookupTable.update(json, jsonTicket);
		lutTicket=jsonTicket;
		
		return lookupTable;
	}
	
	public synchronized LookupTable waitForLut() {
		LookupTable lut=accessLut();
		if(lut==null) {
			try {
				// wait releases the monitor so applyParamsTF can run. After the 60 s timeout or an
				// interrupt, the second accessLut may still return null, and the interrupt flag is
				// restored for the caller.
				wait(60000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			lut=accessLut();
		}
		return lut;
	}

	public int getStateTicket() {
		return jsonTicket;
	}
	
	// debugging helpers
	public static BufferedImage dbg=null;
	public static void dbgInit(int wi,int hi) {
		dbg=new BufferedImage(wi,hi,BufferedImage.TYPE_INT_ARGB);
	}
	public static void dbgDraw(BufferedImage img) {
		img.getGraphics().drawImage(dbg,0,0,null);
	}
}
