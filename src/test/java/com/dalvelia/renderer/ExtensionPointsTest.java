/*
 * Checks the factories that build renderers, blendings, resamplers, image set handlers and
 * processors, using the nested classes as contributions. NodeConstr and PostInit count their calls
 * in static counters, and Processor appends to a shared list. The tests assert on these records.
 * The counters are never reset, so the zero check in the chain test holds only if nothing has
 * built nodes before it runs. Renderers and blendings are Fake proxies, so the calls made on them
 * can be read back through fake().
 */
package com.dalvelia.renderer;

import static org.junit.Assert.*;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.resampler.ResamplerFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class ExtensionPointsTest {
	/**
	 * Counts NodeConstr constructions over the whole test class; never reset.
	 */
	static final AtomicInteger nodeConstrs = new AtomicInteger();
	static final AtomicInteger postInits = new AtomicInteger();
	/**
	 * Shared log of Processor calls in call order; the test that reads it clears it first.
	 */
	static final List<String> processed = new ArrayList<String>();

	/** A renderer node contribution: each node is an upstream and a downstream. */
	public static class NodeConstr implements IRendererConstr {
		/**
		 * The count rises with each construction, so the test sees how many node contributions the
		 * factory creates and when.
		 */
		public NodeConstr() {
			nodeConstrs.incrementAndGet();
		}

		public IRenderer createRenderer(IUpstream pool, Map<String, Object> params, Object... config) {
			// Each node is one Fake proxy that implements both interfaces, so the test can read
			// back the add and set calls made on it.
			return new Fake().answer("getRendererId", "node").as(IUpstream.class, IDownstream.class);
		}
	}

	public static class PostInit implements IPostRendererConstr {
		public void init(IRenderer parent, IUpstream pool, Map<String, Object> params, Object... config) {
			postInits.incrementAndGet();
		}
	}

	public static class PgBlend implements IBlendingConstr {
		public boolean isApplicable(DicomObject prev, DicomObject next) {
			// Accepts every pair of display sets.
			return true;
		}

		public IBlending create(DicomObject prev, DicomObject next) {
			return new Fake().as(IBlending.class);
		}
	}

	public static class NoResampler implements IResamplerConstr {
		public IResampler create(IPixelContainer pixels) {
			// Returns null for any pixels.
			return null;
		}
	}

	public static class Resampler implements IResamplerConstr {
		public IResampler create(IPixelContainer pixels) {
			return new Fake().as(IResampler.class);
		}
	}

	public static class Processor implements IImageSetProcessor {
		public void reset(FilteredImageSet imgSetCont, DicomObject displaySet, String channel) {
			processed.add("reset " + channel);
		}

		public void process(ImageSetContainer from, List<? extends IRenderer> parents, FilteredImageSet to, DicomObject displaySet, String channel) {
			processed.add("process " + channel);
		}
	}

	@Test
	public void rendererChainsAreComposedAndCreatedLazily() {
		RendererFactory factory = RendererFactory.getInstance();
		// The chain m1[m2,m3] nests m2 and m3 under m1; the printed form adds a root above and one
		// in per leaf, giving [in,in] for the two leaves.
		IRendererDescr descr = factory.createDescription("out", "m1[m2,m3]", "in");
		assertEquals("out < root[m1[m2,m3]] < [in,in]", descr.toString());
		// Equal arguments return the same description instance, so descriptions are cached.
		assertSame(descr, factory.createDescription("out", "m1[m2,m3]", "in"));
		// An input renderer unknown to the factory gives null instead of a description.
		assertNull(factory.createDescription("out", "m1[m2,m3]", "other"));
		assertTrue(factory.containsRenderer("in"));
		assertFalse(factory.containsRenderer("other"));
		// Describing a chain builds no nodes; construction waits until createRenderer.
		assertEquals(0, nodeConstrs.get());

		Fake pre = new Fake();
		IRenderer root = descr.createRenderer(pre.as(IUpstream.class), new HashMap<String, Object>(), Arrays.asList("a", "b"));
		// Four nodes and four post-inits, as many as the nodes in root[m1[m2,m3]].
		assertEquals(4, nodeConstrs.get());
		assertEquals(4, postInits.get());
		// The Fake keeps only the last arguments per method name, so reading root's add argument
		// as m1 works because root receives a single add.
		IDownstream m1 = (IDownstream) fake(root).args.get("add")[0];
		Fake m1Fake = fake(m1);
		// m1 was linked back to root through set.
		assertSame(root, m1Fake.args.get("set")[0]);
		// Two adds on m1, one each for m2 and m3, with a processChildrenParams call for each.
		assertEquals(2, Collections.frequency(m1Fake.calls, "add"));
		assertEquals(2, Collections.frequency(m1Fake.calls, "processChildrenParams"));
		// An empty config list still builds a renderer; the counters are not checked again here.
		assertNotNull(descr.createRenderer(pre.as(IUpstream.class), new HashMap<String, Object>(), Collections.emptyList()));
	}

	/**
	 * Recovers the Fake behind a proxy made by Fake.as.
	 */
	static Fake fake(Object proxy) {
		return (Fake) Proxy.getInvocationHandler(proxy);
	}

	@Test
	public void imageSetHandlersListenToProperties() throws Exception {
		ImageSetHandlers hans = new ImageSetHandlers(new FilteredImageSet(), null, null, "0");
		IEvent set = EventManager.getInstance().createEvent(EventManager.getEventId("prop.set"));
		// A prop.set payload is a property name followed by its JSON value.
		set.setPayload(new Object[] { "fscr", new JSONObject().put("on", true) });
		int meta = hans.getStateMetaTicket();
		assertEquals(IInteractionHandler.Update.Linked, hans.handleEvent(set, null, null));
		// Handling the property moves the state meta ticket forward by two.
		assertEquals(meta + 2, hans.getStateMetaTicket());
		JSONObject content = new JSONObject().put("ovls", 1);
		// paint writes the stored fscr property into content and removes the ovls entry that was
		// there before.
		hans.paint(null, content, null, null, 0, 0);
		assertTrue(content.getJSONObject("fscr").getBoolean("on"));
		assertFalse(content.has("ovls"));

		hans = new ImageSetHandlers(new FilteredImageSet(), null, null, "0");
		// While this handler reports init not done, waitForInitializationDone stays blocked;
		// switching the answer to true later allows it to finish.
		Fake late = new Fake().answer("isInitDone", false).answer("handleEvent", IInteractionHandler.Update.Single);
		IEvent add = EventManager.getInstance().createEvent(EventManager.getEventId("addImageSetHandler"));
		add.setPayload(late.as(IImageSetHandler.class));
		hans.handleEvent(add, null, null);
		Thread waiting = new Thread(hans::waitForInitializationDone);
		waiting.start();
		Thread.sleep(100);
		// After 100 ms the waiter is still blocked because the late handler is not initialised.
		assertTrue(waiting.isAlive());
		late.answer("isInitDone", true);
		// The test relies on a further event, here one named other, to release the waiter once
		// init is done.
		hans.handleEvent(EventManager.getInstance().createEvent(EventManager.getEventId("other")), null, null);
		waiting.join(5000);
		assertFalse(waiting.isAlive());
		hans.resample(new int[1], 0, 1, 1, 1, 1, new Point3d(), new Vector3d(), new Vector3d(), new Vector3d());
		// resample is passed on to the handler added through addImageSetHandler.
		assertTrue(late.calls.contains("resample"));
	}

	@Test
	public void imageSetProcessorsResetAndRun() {
		// processed is static, so earlier runs must be cleared.
		processed.clear();
		ImageSetProcessors procs = new ImageSetProcessors();
		procs.resetRenderers(new FilteredImageSet(), new BasicDicomObject(), "1");
		procs.processRenderers(null, Collections.<IRenderer>emptyList(), new FilteredImageSet(), new BasicDicomObject(), "1");
		// reset runs before process, and each is tagged with channel 1.
		assertEquals(Arrays.asList("reset 1", "process 1"), processed);
	}

	/**
	 * Builds a display set with an optional hanging protocol name, a fixed image type, and one
	 * reference each to a series, an instance and a frame.
	 */
	static DicomObject displaySet(String hpName, String series, String instance, int frame) {
		DicomObject ds = new BasicDicomObject();
		if (hpName != null) ds.putString(Tag.HangingProtocolName, VR.LO, hpName);
		ds.putString(Tag.ImageType, VR.CS, "ORIGINAL\\PRIMARY\\AXIAL");
		DicomObject ser = ds.putSequence(Tag.ReferencedSeriesSequence).addDicomObject(new BasicDicomObject());
		ser.putString(Tag.SeriesInstanceUID, VR.UI, series);
		DicomObject ins = ser.putSequence(Tag.ReferencedInstanceSequence).addDicomObject(new BasicDicomObject());
		ins.putString(Tag.ReferencedSOPInstanceUID, VR.UI, instance);
		ins.putInt(Tag.ReferencedFrameNumber, VR.IS, frame);
		return ds;
	}

	@Test
	public void blendingsAreFoundByNameAndByDisplaySet() {
		BlendingFactory f = BlendingFactory.getInstance();
		// Lookup by name pair: a to b gives mode cut; the other two pairs give none.
		assertEquals("cut", f.findBlender("a", "b").getMode());
		assertNull(f.findBlender("a", "c"));
		assertNull(f.findBlender("x", "b"));

		DicomObject ds = displaySet("HP", "1.2", "1.2.3", 1);
		// Identical display sets get no blender; changing only the hanging protocol name, the
		// series, the instance or the frame each gives one.
		assertNull(f.findBlender(ds, displaySet("HP", "1.2", "1.2.3", 1)));
		assertNotNull(f.findBlender(ds, displaySet("HP2", "1.2", "1.2.3", 1)));
		assertNotNull(f.findBlender(ds, displaySet("HP", "1.3", "1.2.3", 1)));
		assertNotNull(f.findBlender(ds, displaySet("HP", "1.2", "1.2.4", 1)));
		assertNotNull(f.findBlender(ds, displaySet("HP", "1.2", "1.2.3", 2)));
		DicomObject noHp = displaySet(null, "1.2", "1.2.3", 1);
		// Without a hanging protocol name, identical sets still get none, but a different image
		// type alone gives one.
		assertNull(f.findBlender(noHp, displaySet(null, "1.2", "1.2.3", 1)));
		DicomObject otherType = displaySet(null, "1.2", "1.2.3", 1);
		otherType.putString(Tag.ImageType, VR.CS, "DERIVED\\PRIMARY\\AXIAL");
		assertNotNull(f.findBlender(noHp, otherType));
	}

	@Test
	public void resamplersAreLookedUpPerRendererType() {
		// mpr has a resampler and an unknown type has none, with null pixels in both cases.
		assertNotNull(ResamplerFactory.getInstance().createResampler("mpr", null));
		assertNull(ResamplerFactory.getInstance().createResampler("unknown", null));
	}
}
