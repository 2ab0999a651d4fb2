/*
 * Image set handler that draws no pixels and instead keeps a map of named JSON properties set
 * through prop.set events. Each change bumps the meta ticket, and painting copies every stored
 * property into the content JSON under its key. Pixel tickets stay at zero, and the resampling,
 * meta, capture and lifecycle hooks do nothing.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IImageSetHandler;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

public class PropertyListenerImageSetHandler implements IImageSetHandler{
	protected static final int eventSetProperty=EventManager.getEventId("prop.set");
	/**
	 * Counts property changes and is reported as the meta state ticket.
	 */
	protected int metaTicket=0;
	protected Map<String,JSONObject> props=new HashMap<String,JSONObject>();
	
	@Override
	public int getStatePixBTicket() {
		return 0;
	}

	@Override
	public int getStatePixFTicket() {
		return 0;
	}
	
	@Override
	public int getStateMetaTicket() {
		return metaTicket;
	}

	@Override
	public void resample(int[] dst, int dOff, int dWidth, int dHeight, int sWidth, int sHeight, Point3d ori, Vector3d col, Vector3d row, Vector3d slc) {
	}

	@Override
	public void paint(Graphics2D gc,JSONObject content,Map<TrafoStack,TrafoStack> trafoMap,Map<String,Object> params,int xDisplace,int yDisplace) {
		if(props.isEmpty()) return;
		Iterator<Map.Entry<String, JSONObject>> itr = props.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<String,JSONObject> e=itr.next();
			// A key already present in content is overwritten with the stored value.
			content.put(e.getKey(), e.getValue());
		}
	}

	@Override
	public void meta(JSONObject content) {
	}
	
	@Override
	public void secondaryCapture(DicomObject sc,Map<String,Object> params){
	}
	
	@Override
	public IInteractionHandler.Update handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		if(event.getEventId()==eventSetProperty){
			// The payload is an array of the key, then the JSON value; a null value removes the
			// key.
			Object[] cont=(Object[])event.getPayload();
			String key=(String)cont[0];
			JSONObject val=(JSONObject)cont[1];
			if(val==null){
				props.remove(key);
			}else{
				props.put(key,val);
			}
			metaTicket++;
			// Linked is returned for every property event, including removal of a key that was not
			// set.
			return IInteractionHandler.Update.Linked;
		}
		return null;
	}
	
	@Override
	public boolean isInitDone() {
		return true;
	}
	
	@Override
	public void shrink(){
	}
	
	@Override
	public void finish() {
	}
}
