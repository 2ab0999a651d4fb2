/*
 * Waits for the pixel data of the given instances to arrive. The constructor picks out the
 * instances that have no pixel container and subscribes to an event path for each, plus
 * "ch.0.data.notify". It then sends one asynchronous loadPixels event listing them to
 * "ch.0.data.handler". handleEvent removes instances as success, failure or finished events
 * arrive, and the last removal unregisters and wakes any thread blocked in waitForCompletion.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageSetLoadedSync implements IEventHandler, ILoadCompletedSync
{
	protected final static int eventSuccessPixels = EventManager.getEventId("successPixels");
	protected final static int eventFailedPixels = EventManager.getEventId("failedPixels");
	protected final static int eventSuccessVolume = EventManager.getEventId("successVolume");
	protected final static int eventFinishedPixels = EventManager.getEventId("finishedPixels");
	protected final static int eventLoadPixels = EventManager.getEventId("loadPixels");
	
	protected IEventHandlerProvider<ImageSetLoadedSync> prov;
	/**
	 * Instances still missing pixels; filled only in the constructor and shrunk by incoming events
	 * under this object's lock.
	 */
	protected Set<IInstance> instancesToWaitFor = new HashSet<IInstance>();
	/**
	 * Cleared by any failed-pixels event and never set back.
	 */
	protected boolean success = true;
	
	public ImageSetLoadedSync(List<IInstance> instances)
	{
		Set<String> paths = null;
		List<IInstance> instancesToLoad = null;
		for (int i = 0; i < instances.size(); i++)
		{
			IInstance instance = instances.get(i);
			if (instance.getPixelContainer() == null)
			{
				if (paths == null)
				{
					paths = new HashSet<String>();
				}
				// Dots in the instance key become underscores, e.g. key 1.2.3 gives path
				// data.instance.1_2_3.
				paths.add(new StringBuilder("data.instance.").append(instance.getKey().replace('.', '_')).toString());
				if (instancesToLoad == null)
				{
					instancesToLoad = new ArrayList<IInstance>(instances.size());
				}
				instancesToLoad.add(instance);
				instancesToWaitFor.add(instance);
			}
		}
		if (!instancesToWaitFor.isEmpty())
		{
			paths.add("ch.0.data.notify");
			// Subscribing before the load request is sent means no reply to it can arrive before
			// the handler is registered.
			prov = EventManager.createEventHandlerProvider(this);
			EventManager.getInstance().register(prov, paths);
			IEvent e = EventManager.getInstance().createEvent(eventLoadPixels);
			e.setPayload(instancesToLoad);
			e.setDestination(null, "ch.0.data.handler");
			e.sendAsync();
		}
	}
	
	/**
	 * With nothing pending it returns success at once. Otherwise it waits once for up to 5*100000
	 * ms, 500 seconds, and if that runs out it unregisters and returns false. Rechecking inside
	 * the lock catches completion that happened before the wait.
	 */
	public boolean waitForCompletion() 
	{
		if (!instancesToWaitFor.isEmpty())
		{
			synchronized (this)
			{
				if (!instancesToWaitFor.isEmpty())
				{
					try {
						this.wait(5*100000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
				if (!instancesToWaitFor.isEmpty() && prov != null)
				{
					EventManager.getInstance().unregister(prov);
					prov = null;
				}
				return success && instancesToWaitFor.isEmpty();
			}				
		}
		return success;
	}
	
	/**
	 * Success-pixels and success-volume events both count as success; finished-pixels carries a
	 * list.
	 */
	public void handleEvent(IEvent e, IUndoInfo undoInfo, IResultInfo resultInfo) 
	{
		if (e.getEventId() == eventSuccessPixels)
		{
			handleReceived((IInstance)e.getPayload(), true);
		}
		else if (e.getEventId() == eventSuccessVolume)
		{
			handleReceived((IInstance)e.getPayload(), true);
		}
		else if (e.getEventId() == eventFailedPixels)
		{
			handleReceived((IInstance)e.getPayload(), false);
		}
		else if (e.getEventId() == eventFinishedPixels)
		{
			handleReceived((List<IInstance>)e.getPayload());
		}
	}
	
	protected void handleReceived(IInstance inst, boolean success)
	{
		synchronized (this)
		{
			instancesToWaitFor.remove(inst);
			if (!success)
			{
				this.success = false;
			}
			if (instancesToWaitFor.isEmpty())
			{
				if (prov != null)
				{
					EventManager.getInstance().unregister(prov);
				}
				prov = null;
				this.notifyAll();
			}			
		}
	}
	
	/**
	 * Removes only the listed instances that now have a pixel container; the others stay pending
	 * until their own event or the timeout.
	 */
	protected void handleReceived(List<IInstance> insts)
	{
		synchronized (this)
		{
			for (int i = 0; i < insts.size(); i++) 
			{
				IInstance inst = insts.get(i);
				if (inst.getPixelContainer() != null) 
				{
					instancesToWaitFor.remove(inst);
				}
			}
			if (instancesToWaitFor.isEmpty())
			{
				if (prov != null)
				{
					EventManager.getInstance().unregister(prov);
				}
				prov = null;
				this.notifyAll();
			}
		}
	}

	@Override
	public void handleUndoEvent(IEvent e, IUndoInfo undoInfo, IResultInfo resultInfo) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return null;
	}	
}
