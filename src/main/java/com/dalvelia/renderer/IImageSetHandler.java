/*
 * Handles one image set for a renderer: it resamples pixels, paints into a Graphics2D, writes
 * metadata into JSON, adds to a secondary capture and reacts to events. Each output has its own
 * state ticket, and ImageSetHandlers sums these across all handlers so that a change in any one of
 * them shows in the total.
 */
package com.dalvelia.renderer;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

public interface IImageSetHandler
{
	public void finish();
	public void shrink();
	
	public int getStatePixBTicket();
	public void resample(int[] dst, int dOff, int dWidth, int dHeight, int sWidth, int sHeight, 
			Point3d ori, Vector3d col, Vector3d row, Vector3d slc); //multiplanar resampling
	
	public int getStatePixFTicket();
	public void paint(Graphics2D gc, JSONObject content, Map<TrafoStack, TrafoStack> trafoMap, 
			Map<String, Object> params, int xDisplace, int yDisplace);
	
	public int getStateMetaTicket();
	public void meta(JSONObject content);
	
	public void secondaryCapture(DicomObject sc, Map<String, Object> params);
	
	public IInteractionHandler.Update handleEvent(IEvent e, IUndoInfo undoInfo, IResultInfo resultInfo);
	/**
	 * ImageSetHandlers wakes its waiters only once every handler returns true here.
	 */
	public boolean isInitDone();
}
