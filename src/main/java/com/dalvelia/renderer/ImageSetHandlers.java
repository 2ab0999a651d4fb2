/*
 * Fans every call out to the handlers that ImageSetHandlerFactory builds for one image set,
 * transform stack, renderer and channel. An "addImageSetHandler" event appends a handler instead
 * of being dispatched. Any other event that yields a non-None update bumps a shared ticket, which
 * is added to the handlers' own tickets. waitForInitializationDone blocks until handleEvent finds
 * every handler initialised.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.imageset.ImageSetHandlerFactory;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

public class ImageSetHandlers 
{
	protected static final int eventAdd = EventManager.getEventId("addImageSetHandler");
	
	/**
	 * Called in list order, so handlers added by event run after the factory-built ones.
	 */
	protected List<IImageSetHandler> handlers;

	protected int ticket = 0;
	/**
	 * Latches true once all handlers report init done, and is never reset.
	 */
	protected boolean initDone = false;
	
	public ImageSetHandlers(FilteredImageSet imgSet, TrafoStack target, IRenderer node, String channel)
	{
		handlers = ImageSetHandlerFactory.getInstance().createHandlers(imgSet, target, node, channel);
	}
	
	public void resample(int[] dst, int dOff, int dWidth, int dHeight, int sWidth, int sHeight, Point3d ori, Vector3d col, Vector3d row, Vector3d slc) 
	{
		for (int i = 0; i < handlers.size(); i++)
		{
			handlers.get(i).resample(dst, dOff, dWidth, dHeight, sWidth, sHeight, ori, col, row, slc);
		}
	}
	
	public void paint(Graphics2D gc, JSONObject content, Map<TrafoStack, TrafoStack> trafoMap, Map<String, Object> params, int xDisplace, int yDisplace) 
	{
		// Drops any "ovls" entry from an earlier call before content goes to the handlers.
		content.remove("ovls");
		for (int i = 0; i < handlers.size(); i++)
		{
			handlers.get(i).paint(gc, content, trafoMap, params, xDisplace, yDisplace);
		}
	}

	public void meta(JSONObject content) 
	{
		content.remove("ovls");
		for (int i = 0; i < handlers.size(); i++)
		{
			handlers.get(i).meta(content);
		}
	}
	
	public void secondaryCapture(DicomObject sc, Map<String, Object> params) 
	{
		for (int i = 0; i < handlers.size(); i++)
		{
			handlers.get(i).secondaryCapture(sc, params);
		}
	}
	
	public IInteractionHandler.Update handleEvent(IEvent e, IUndoInfo undo, IResultInfo result) 
	{
		if (e.getEventId() == eventAdd)
		{
			IImageSetHandler han = (IImageSetHandler)e.getPayload();
			handlers.add(han);
			return IInteractionHandler.Update.Linked;
		}
		// Every handler sees the event and the last non-null update wins, e.g. [None, null,
		// Linked] gives Linked.
		IInteractionHandler.Update upd = null;
		for (int i = 0; i < handlers.size(); i++)
		{
			IInteractionHandler.Update u = handlers.get(i).handleEvent(e, undo, result);
			if (u != null)
			{
				upd = u;
			}
		}
		if (upd != null)
		{
			if (upd != IInteractionHandler.Update.None)
			{
				ticket++;
			}
			// Checked only before the latch is set, so waiters are woken once, by the event that
			// completes initialisation.
			if (!initDone && isInitDone())
			{
				synchronized (this)
				{
					this.notifyAll();
				}
			}
		}
		return upd;
	}
	
	/**
	 * Waits a single time for at most 5*60000 ms, five minutes, so it may return with
	 * initialisation unfinished; rechecking under the lock skips the wait if initialisation
	 * finished in the meantime.
	 */
	public void waitForInitializationDone()
	{
		if (!initDone)
		{
			synchronized (this)
			{
				if (!isInitDone())
				{
					try {
						this.wait(5*60000);
					} catch (InterruptedException th) {
						th.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}
	
	/**
	 * An empty handler list counts as done; the loop stops at the first handler not yet done.
	 */
	protected boolean isInitDone()
	{
		if (initDone) return true;
		boolean initDone = true;
		for (int i = 0; (i < handlers.size()) && initDone; i++)
		{
			IImageSetHandler ishan = handlers.get(i);
			initDone = ishan.isInitDone();
		}
		if (initDone)
		{
			this.initDone = true;
		}
		return initDone;
	}
	
	/**
	 * The shared ticket plus each handler's own, e.g. ticket 2 with handlers at 3 and 5 gives 10;
	 * the F and meta variants sum the same way.
	 */
	public int getStatePixBTicket() 
	{
		int privateTickets = 0;
		for (int i = 0; i < handlers.size(); i++)
		{
			privateTickets += handlers.get(i).getStatePixBTicket();
		}
		return ticket + privateTickets;
	}
	
	public int getStatePixFTicket() 
	{
		int privateTickets = 0;
		for (int i = 0; i < handlers.size(); i++)
		{
			privateTickets += handlers.get(i).getStatePixFTicket();
		}
		return ticket + privateTickets;
	}
	
	public int getStateMetaTicket() 
	{
		int privateTickets = 0;
		for (int i = 0; i < handlers.size(); i++)
		{
			privateTickets += handlers.get(i).getStateMetaTicket();
		}
		return ticket + privateTickets;
	}
	
	public void shrink() 
	{
		for (int i = 0; i < handlers.size(); i++)
		{
			handlers.get(i).shrink();
		}
	}
	
	public void finish() 
	{
		for (int i = 0; i < handlers.size(); i++)
		{
			handlers.get(i).finish();
		}
	}
}
