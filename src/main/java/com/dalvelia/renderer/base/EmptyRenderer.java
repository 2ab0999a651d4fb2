package com.dalvelia.renderer.base;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IFrameable;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.ImageSetHandlers;
import com.dalvelia.renderer.NothingToLoadSync;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerManager;
import com.dalvelia.renderer.interaction.InteractionUiFactory;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Empty renderer as start of the renderer chain.
 * 
 *
 */
public abstract class EmptyRenderer implements IDownstream {

	final private static Logger Log = LoggerFactory.getLogger(EmptyRenderer.class);

	protected static final int eventSecondaryCapture = EventManager.getEventId("secondaryCapture");
	protected static final int eventContextMenu = EventManager.getEventId("contextMenu");
	protected static final int eventRenditionStarted = EventManager.getEventId("renditionStarted");
	protected static final int eventRenditionDone = EventManager.getEventId("renditionDone");
	protected static final int eventRenditionFailed = EventManager.getEventId("renditionFailed");
	
	protected IEventHandlerProvider<? extends EmptyRenderer> prov;
	protected EventManager man = EventManager.getInstance();
	protected InteractionHandlerManager ihMan = new InteractionHandlerManager();

	/** Image set handlers which has pixel and meta handling
	 */
	protected ImageSetHandlers hans;
	
	/** the upstream renderer requests are forwarded to
	 */
	protected IUpstream before;
	
	/** Represent of image set
	 */
	protected boolean represent = false;

	/** The image with which it is possible to render a rescalded version.
	 */
	private BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	/** size of the rendition layer
	 */
	protected int wi, hi;

	/** a ticket to distingush the requests
	 * and image set handler update
	 */
	protected int ticketSize;
	/**
	 * Starts at -1, while ticketSize starts at 0. The two differ until the first successful paint.
	 */
	protected int ticketSizeRendered = -1;
	protected int ticketMetaRendered = -1;
	protected int dsNumber;
	
	protected boolean stopped;
	
	public EmptyRenderer(final Map<String, Object> params) {
		// Only the presence of the key matters; its value is ignored.
		represent = params.containsKey("represent");
		final DicomObject ds = (DicomObject) params.get("ds");
		// The "ds" entry is required. Without it the cast yields null and getInt throws.
		dsNumber = ds.getInt(Tag.DisplaySetNumber);
	}

	/**
	 * <p>Creates the image handlers for this intance.
	 * 
	 * @param imgSet The filtered image set
	 * @param trafo A trafo stack
	 * @param renderer the renderer to use
	 * @param channelId The channel on which the rendered data should be added.
	 */
	protected void createImageSetHandlers(final FilteredImageSet imgSet, final TrafoStack trafo, final IRenderer renderer, final String channelId) {
		hans = new ImageSetHandlers(imgSet, trafo, renderer, channelId);
	}

	/**
	 * @return the image set handlers, null if not yet created.
	 */
	public ImageSetHandlers getImageSetHandlers() {
		return hans;
	}

	/** because the meta renderer has no own image set
	 * just forward requests to the reference renderer
	 */
	@Override
	public String getRendererId() {
		// These forwarding getters require set() to have been called first, because before is null
		// until then.
		return before.getRendererId();
	}
	
	/**
	 * @return The index under which this renderer is known
	 */
	public int getIndex() {
		return before.getIndex();
	}
	
	/**
	 * @return Display set number
	 */
	public int getDisplaySetNr() {
		return dsNumber;
	}
	
	public String getChannel() {
		return before.getChannel();
	}

	/** for this renderer does not make sense
	 */
	@Override
	public ILoadCompletedSync setState(int state) {
		return NothingToLoadSync.getInstance();
	}
	
	/** just propagate the update request
	 */
	@Override
	public void updateRequest() {
		if (before != null) {
			before.updateRequest();
		}
	}
	
	/** stores the upstream renderer and registers for events on its back paths
	 */
	@Override
	public void set(final IUpstream before) {
		this.before = before;
		// Registration happens once. A later set() with another upstream replaces before but keeps
		// the back paths of the first one.
		if (prov == null) {
			prov = EventManager.createEventHandlerProvider(this);
			Set<String> paths = new HashSet<String>();
			paths.add(before.getRendererId() + ".back");
			// Channel "c1" with display set 4 gives "ch.c1.ds.4.back".
			paths.add("ch." + before.getChannel() + ".ds." + before.getDisplaySetNr() + ".back");
			if (this.represent) {
				paths.add("ch." + before.getChannel() + ".represent.ds." + before.getDisplaySetNr() + ".back");
			}
			man.register(prov, paths);
		}
	}

	/** no visuality
	 */
	@Override
	public void setVisible(boolean isVisible) {
	}
	
	/** returns the forwarding
	 */
	@Override
	public boolean isVisible() {
		return before.isVisible();
	}

	/**
	 * <p>Set the size of this rendition layer.
	 */
	@Override
	public void setSize(final int width, final int height, final JSONObject  constraints) {
		// An unchanged size is a no-op: the ticket is not bumped and no repaint is requested.
		if (wi == width &&
			hi == height) {
			return;
		}
		this.wi = width;
		this.hi = height;
		// Bumping the state ticket makes it differ from the rendered one until the next successful
		// paint.
		ticketSize++;
		notifySizeSet();
		updateRequest();
	}
	
	boolean sizeSet = false;
	public synchronized void notifySizeSet() {
		sizeSet = true;
		notifyAll();
	}
	public void waitForSizeSet() {
		// sizeSet is never reset, so once it is true, callers return without locking.
		if (sizeSet) {
			return;
		}
		synchronized (this) {
			// The loop re-checks the condition after every wake. finish() ends the wait through
			// stopped, and the 30 s timeout bounds each single wait.
			while (!sizeSet && !stopped) {
				try {
					wait(30 * 1000);
				} catch (InterruptedException e) {
					// This restores the interrupt flag and returns even though no size has been
					// set.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** main painting routine
	 * @param renContent is the structure that contains some inputs from the before
	 * renderer and outputs to the after renderer. A rendition of the full image
	 * is done here, just scaled to the subregion of the output by a mapping.
	 */
	@Override
	public void paint(final RenderingContent renContent) {
		// With no size yet, not even the started event is sent.
		if (wi == 0 || hi == 0) {
			// ignore not initialized
			return;
		}
		
		IEvent infoStart = man.createEvent(eventRenditionStarted);
		infoStart.setDestination(null, "info." + before.getRendererId());
		infoStart.setPersistent(true);
		infoStart.sendAsync();
		
		// The initial 1x1 image guarantees that the first real paint allocates a full-size image.
		// resize is called only when the dimensions actually change.
		if (img.getWidth() != wi ||
			img.getHeight() != hi) {
			img = createBufferedImage(wi, hi);
			resize(wi, hi);
		}
		
		try {
			// Tickets are captured before rendering. A size change during resample then leaves the
			// rendered ticket behind the state ticket, and the layer stays marked stale.
			int tickRend = this.getStatePixTicket();
			int tickMeta = this.getStateMetaTicket();
			resample(img, renContent, wi, hi, 0, 0);
			convert(img, renContent);
			meta(renContent);
			
			// assumption here: after this area nothing changes the wi, hi
			ticketSizeRendered = tickRend;
			ticketMetaRendered = tickMeta;
			IEvent info = man.createEvent(eventRenditionDone);
			info.setDestination(null, "info." + before.getRendererId());
			info.setPersistent(true);
			info.sendAsync();
		} catch (Exception e) {
			e.printStackTrace();
			IEvent info = man.createEvent(eventRenditionFailed);
			info.setDestination(null, "info." + before.getRendererId());
			info.setPersistent(true);
			info.sendAsync();
		}
	}

	/**
	 * Lets the image set handlers add their meta information
	 * to the rendering content.
	 */
	synchronized protected void meta(final RenderingContent renContent) {
		if (hans != null) {
			hans.meta(renContent.json);
		}
	}
	
	public abstract BufferedImage createBufferedImage(int width, int height);
	
	/** rescale input by a render method
	 * @param image is the output parameter for the resampled image interface
	 * @param renContent is the structure that contains some inputs from the before
	 * renderer and outputs to the after renderer
	 * @param width is the number of columns of the output image
	 * @param height is the number of rows of the output image
	 */
	public abstract void resample(final BufferedImage image, final RenderingContent renContent, final int width, final int height, final int offsetX, final int offsetY);

	/** basically performs all conversions into the target color space
	 * @param image is the output parameter for the resampled image interface
	 * @param renContent is the structure that contains some inputs from the before
	 * renderer and outputs to the after renderer
	 */
	protected abstract void convert(final BufferedImage image, final RenderingContent renContent);
	
	/**
	 * <p>Create a secondary capture.
	 * @param parameters The parameters of the request.
	 * @return A map containing the secondary capture result.
	 * @throws Exception if SC fails.
	 */
	protected abstract Map<String, Object> doSecondaryCapture(final Map<String, Object> parameters) throws Exception;

	protected abstract void fillContextMenu(final IResultInfo result, final ContextMenuInfo info);

	/** Dispatches the event to an interaction handler, the context menu or the secondary capture.
	 */
	public void handleEvent(final IEvent event, final IUndoInfo undo, final IResultInfo result) {
		// An interaction handler claiming the event takes precedence over the context menu and
		// secondary capture branches.
		final IInteractionHandler ih = ihMan.getEventInteraction(this, event);
		if (ih != null) {
			IInteractionHandler.Update update = ih.handleEvent(event, undo, result);            		
			// Only Single and Linked updates trigger a repaint request. Any other result leaves
			// the rendition as it is.
			if (update == IInteractionHandler.Update.Single || update == IInteractionHandler.Update.Linked) {
				updateRequest();
			}
    	} else if (event.getEventId() == eventContextMenu) {
    		ContextMenuInfo info = (ContextMenuInfo) event.getPayload();
    		fillContextMenu(result, info);
    		applyMouseInteractions(result);
    	} else if (event.getEventId() == eventSecondaryCapture) {
    		try {
				Map<String, Object> sc = doSecondaryCapture((Map<String, Object>)event.getPayload());
				// Without a result object, the capture is still computed but its output is
				// dropped.
				if (result != null) {
					result.put("ren0", sc);
				}
			} catch (Exception e) {
				// Failures are logged and swallowed, so the caller receives no "ren0" entry.
				Log.error("{" + EventManager.getInstance().getSessionId() + "} No Secondary capture possible (MetaDataRenderer): " + e.getMessage(), e);
			}
    	}
	}
	
	public void handleUndoEvent(final IEvent event, final IUndoInfo undo, final IResultInfo result) {
	}
	
	/** not needed
	 */
    public IDiscardControl provideAccessControl() {
        return null;
    }

	protected void resize(final int width, final int height) {
		// do nothing by default
	}

	protected void applyMouseInteractions(final IResultInfo result) {
		InteractionUiFactory.getInstance().applyMouseInteraction(ihMan, this, "meta", result);
	}
	
	@Override
	public int getUpdatePixTicket() {
		return ticketSizeRendered;
	}

	@Override
	public int getUpdateMetaTicket() {
		return ticketMetaRendered;
	}

	@Override
	public int getStatePixTicket() {
		return ticketSize;
	}

	/**
	 * Returns the meta ticket of the image set
	 * handlers, 0 if there are none.
	 */
	@Override
	public int getStateMetaTicket() {
		// Without image set handlers, the meta ticket is fixed at 0.
		return hans != null ? hans.getStateMetaTicket() : 0;
	}
	
	public boolean isRepresent() {
		return represent;
	}
	
	@Override
	public IFrameable createFrameable(int width, int height) {
		// background job has no size...
		return null;
	}
	
	@Override
	public void finish() {
		// Setting stopped under the lock and notifying releases threads blocked in waitForSizeSet.
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		if (prov != null) {
			EventManager.getInstance().unregister(prov);
			// Clearing prov makes a second finish() skip the unregister. A later set() would
			// register again.
			prov = null;
		}
		if (hans != null) {
			hans.finish();
		}
	}
}
