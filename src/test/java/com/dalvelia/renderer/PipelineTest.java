/*
 * Drives the renderer pipeline through the event system: a renderer built on the empty renderer is
 * wired to a faked upstream, painted, and reached by path-addressed events for dragging, context
 * menus and secondary captures, while a listening host collects its status events. Further tests
 * cover publishing renditions inline or through the rendition service, warning messages to the
 * markup handler, several rendering contents combined into one shared image, and buffer reuse in
 * the image pool and memory protector.
 */
package com.dalvelia.renderer;

import static org.junit.Assert.*;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.base.EmptyRenderer;
import com.dalvelia.renderer.mem.MemProtector;
import com.dalvelia.renderer.mem.bi.BIContainer;
import com.dalvelia.renderer.mem.bi.BIHandler;
import com.dalvelia.renderer.mem.bi.BIPool;

import java.awt.image.BufferedImage;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class PipelineTest {
	/** A caller's renderer on top of the empty renderer. */
	static class Renderer extends EmptyRenderer {
		/**
		 * Makes convert throw, to check that paint reports a failed rendition.
		 */
		boolean failConvert;
		String resampled;

		Renderer(Map<String, Object> params) {
			super(params);
			createImageSetHandlers(new FilteredImageSet(), null, this, "4");
		}

		public BufferedImage createBufferedImage(int width, int height) {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}

		public void resample(BufferedImage image, RenderingContent renContent, int width, int height, int offsetX, int offsetY) {
			resampled = width + "x" + height;
		}

		protected void convert(BufferedImage image, RenderingContent renContent) {
			if (failConvert) throw new IllegalStateException("cannot convert");
		}

		protected Map<String, Object> doSecondaryCapture(Map<String, Object> parameters) {
			return Collections.<String, Object>singletonMap("rendition", "sc");
		}

		protected void fillContextMenu(IResultInfo result, ContextMenuInfo info) {
			result.put("menu", info);
		}
	}

	/**
	 * Builds, addresses and synchronously sends an event, returning its collected result.
	 */
	static IResultInfo send(String name, String path, EventDiscardInfo info, Object payload) {
		IEvent e = EventManager.getInstance().createEvent(EventManager.getEventId(name));
		e.setDiscardInfo(info);
		e.setPayload(payload);
		e.setDestination(null, path);
		return e.sendSync();
	}

	/**
	 * Polls every 20 ms, at most 100 times; on timeout it returns quietly and the next assertion
	 * reports the shortfall.
	 */
	static void await(Host host, int events) throws InterruptedException {
		for (int i = 0; i < 100 && host.received.size() < events; i++) Thread.sleep(20);
	}

	@Test
	public void emptyRendererPaintsAndDispatches() throws Exception {
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, 2);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", ds);
		params.put("represent", true);
		Renderer ren = new Renderer(params);
		// The faked upstream supplies renderer id ren7, channel 4 and display set 2; the test
		// counts its updateRequest calls.
		Fake up = new Fake().answer("getRendererId", "ren7").answer("getChannel", "4").answer("getDisplaySetNr", 2);
		try (Host info = Host.listen("info.ren7")) {
			ren.set(up.as(IUpstream.class));
			ren.setSize(10, 8, null);
			// Setting the size must request exactly one update.
			assertEquals(1, Collections.frequency(up.calls, "updateRequest"));
			Fake handler = new Fake();
			ren.getImageSetHandlers().handleEvent(event("addImageSetHandler", handler.as(IImageSetHandler.class)), null, null);
			RenderingContent content = new RenderingContent(true, true);
			content.json = new JSONObject().put("ovls", 1);
			ren.paint(content);
			// paint must resample to the 10 by 8 size, drop "ovls" from the JSON and ask the
			// handler for meta data.
			assertEquals("10x8", ren.resampled);
			assertFalse(content.json.has("ovls"));
			assertTrue(handler.calls.contains("meta"));
			// A failing convert must not escape paint; it shows as renditionFailed after a second
			// renditionStarted.
			ren.failConvert = true;
			ren.paint(content);
			await(info, 4);
			assertEquals("renditionStarted,renditionDone,renditionStarted,renditionFailed", info.names());
		}

		// A progress drag on the display set path must cause a second update request.
		send("test.drag", "ch.4.ds.2.back", EventDiscardInfo.Progress, new JSONObject("{xPos:1,yPos:1}"));
		assertEquals(2, Collections.frequency(up.calls, "updateRequest"));
		ContextMenuInfo menu = new ContextMenuInfo(null, null, null, null);
		// Through the represent path the result holds the renderer's menu plus a "Mouse" entry.
		IResultInfo result = send("contextMenu", "ch.4.represent.ds.2.back", null, menu);
		assertSame(menu, result.get("menu"));
		assertNotNull(result.get("Mouse"));
		assertEquals("sc", ((Map<?, ?>) send("secondaryCapture", "ren7.back", null, new HashMap<String, Object>()).get("ren0")).get("rendition"));
		// After finish the renderer no longer answers, so "menu" is missing.
		ren.finish();
		assertNull(send("contextMenu", "ren7.back", null, menu).get("menu"));
	}

	static IEvent event(String name, Object payload) {
		IEvent e = EventManager.getInstance().createEvent(EventManager.getEventId(name));
		e.setPayload(payload);
		return e;
	}

	@Test
	public void renditionsArePublishedInlineOrThroughTheService() {
		// The servlet host answers each announcement with rId 77.
		try (Host cfg = Host.config(Host.map());
				Host servlet = new Host((e, r) -> r.put("rId", "77"), "servlet.rendition")) {
			byte[] small = { 1, 2, 3, 4 };
			// Only the given length is used, 3 of 4 bytes, and small data stays inline as JPEG
			// without reaching the servlet.
			assertEquals("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }),
					RenditionPublish.publish(EventManager.getInstance(), small, 3));
			assertTrue(RenditionPublish.publish(EventManager.getInstance(), small, 3, RenditionPublish.Type.Png).startsWith("data:image/png;base64,"));
			assertEquals(0, servlet.received.size());
			// 150 bytes go through the servlet, announced as exactly 150 bytes with their MIME
			// type; the URL carries the session id, rId 77 and a cId. The trailing true below
			// sends even 3 bytes of PDF this way.
			String url = RenditionPublish.publish(EventManager.getInstance(), new byte[200], 150);
			assertTrue(url, url.startsWith("/va/cmd/rendition?sId=" + EventManager.getInstance().getSessionId() + "&rId=77&cId="));
			Object[] announced = (Object[]) servlet.received.get(0).getPayload();
			assertEquals(150, ((byte[]) announced[0]).length);
			assertEquals("image/jpeg", announced[1]);
			assertTrue(RenditionPublish.publish(EventManager.getInstance(), small, 3, RenditionPublish.Type.Pdf, true).startsWith("/va/cmd/rendition?"));
			assertEquals("application/pdf", ((Object[]) servlet.received.get(1).getPayload())[1]);
		}
	}

	static Object[] payload(Host host, int i) {
		return (Object[]) host.received.get(i).getPayload();
	}

	@Test
	public void warningsReachTheMarkupHandler() {
		// Seven calls give five messages, since calls for channel "OFF" send nothing. Element 3 of
		// a payload is the target path, where UID "1.2.3" becomes "1_2_3", and element 5 the
		// markup JSON.
		try (Host markup = Host.listen("markup.handler")) {
			Warning.showWarning("1", "1.2.3", "w1", "info", null);
			Warning.showWarning("1", 3, "w2", "info", new JSONObject(), true);
			Warning.hideWarning("1", 3, "w2");
			Warning.showGlobalWarning("1", "g1", "msg", true);
			Warning.hideGlobalWarning("1", "g1");
			Warning.showGlobalWarning("OFF", "g2");
			Warning.hideGlobalWarning("OFF", "g2");
			assertEquals(5, markup.received.size());
			assertEquals("markup.domain.chfor.1.1_2_3", payload(markup, 0)[3]);
			JSONObject add = (JSONObject) payload(markup, 1)[5];
			assertEquals("add", add.getString("act"));
			assertTrue(add.getJSONObject("obj").getBoolean("hi"));
			assertEquals("warn.png", add.getJSONObject("obj").getString("ic"));
			assertEquals("ch.1.ds.3.markup", payload(markup, 2)[3]);
			assertEquals("remove", ((JSONObject) payload(markup, 2)[5]).getString("act"));
			assertEquals("globalmarkup.ch.1", payload(markup, 3)[3]);
			assertEquals("msg", ((JSONObject) payload(markup, 3)[5]).getJSONObject("obj").getString("msg"));
			assertEquals("Markup.GlobalWarnings", payload(markup, 4)[0]);
		}
	}

	@Test
	public void sharedContentsBecomeOneImage() {
		SharedContent shared = new SharedContent();
		RenderingContent a = new RenderingContent(true, false), b = new RenderingContent(false, false);
		a.json = new JSONObject();
		b.json = new JSONObject();
		a.setShared(shared);
		b.setShared(shared);
		shared.addFinished();
		// isShared collects one image per sharer; isCompleted is true once, on the first call
		// after both images arrived.
		assertTrue(shared.isShared(a, new BufferedImage(10, 5, BufferedImage.TYPE_INT_RGB)));
		assertFalse(shared.isCompleted());
		shared.isShared(b, new BufferedImage(4, 8, BufferedImage.TYPE_INT_RGB));
		assertTrue(shared.isCompleted());
		assertFalse(shared.isCompleted());
		BufferedImage img = shared.getImage();
		// The combined image is 24 wide and as high as the taller input, 8; in "simg" the third
		// value of a is its width 10, and the x offsets of a and b add up to 14.
		assertEquals(24, img.getWidth());
		assertEquals(8, img.getHeight());
		assertEquals(10, a.json.getJSONArray("simg").getInt(2));
		assertEquals(1 + 13 - a.json.getJSONArray("simg").getInt(0), b.json.getJSONArray("simg").getInt(0));
		shared.publish("/url");
		assertEquals("/url", b.jsonImg);

		List<BufferedImage> freed = new java.util.ArrayList<BufferedImage>();
		// Images come back only when the last sharer is freed, then two at once.
		shared.doFree(a, freed::add);
		assertTrue(freed.isEmpty());
		shared.doFree(b, freed::add);
		assertEquals(2, freed.size());

		RenderingContent target = new RenderingContent(false, true);
		// copyTo shares the JSON object and sets jsonImg to "", while clone copies the JSON.
		a.copyTo(target);
		assertEquals("", target.jsonImg);
		assertSame(a.json, target.json);
		RenderingContent copy = a.clone();
		assertNotSame(a.json, copy.json);
		assertEquals(a.json.toString(), copy.json.toString());
		copy.setRenderPass(RenderingContent.RenderPass.Render);
		assertTrue(copy.isRenOnly() && !copy.isRes() && !copy.isRen());
		assertTrue(a.isRen() && a.isRes() && a.doMeta());
	}

	@Test
	public void imagePoolSharesAndReusesBuffers() throws Exception {
		// The pool is reached through a handler on "bipool.handler", unregistered in finally.
		IEventHandlerProvider<BIHandler> prov = EventManager.createEventHandlerProvider(new BIHandler());
		EventManager.getInstance().register(prov, "bipool.handler");
		try {
			BIPool pool = BIPool.getMemPool(EventManager.getInstance());
			assertNotNull(pool);
			assertSame(pool, BIPool.getMemPool(EventManager.getInstance()));
			// Same size and type give the same container; a freed image is reused by the next
			// alloc only.
			BIContainer c1 = BIContainer.accessContainer(pool, null, 10, 10, BufferedImage.TYPE_INT_ARGB);
			BIContainer c2 = BIContainer.accessContainer(pool, null, 10, 10, BufferedImage.TYPE_INT_ARGB);
			assertSame(c1, c2);
			BufferedImage img = c1.alloc();
			c1.free(img);
			assertSame(img, c1.alloc());
			assertNotSame(img, c1.alloc());
			// Passing the current container keeps it when the size fits, else a container of the
			// new size comes back. freeContainer is expected to refuse at 10 by 10 and succeed at
			// 30 by 30, after which 10 by 10 gets a new container.
			assertSame(c1, BIContainer.accessContainer(pool, c1, 10, 10, BufferedImage.TYPE_INT_ARGB));
			BIContainer bigger = BIContainer.accessContainer(pool, c1, 20, 10, BufferedImage.TYPE_INT_ARGB);
			assertEquals(20, bigger.getWidth());
			assertFalse(BIContainer.freeContainer(pool, c2, 10, 10));
			assertTrue(BIContainer.freeContainer(pool, c2, 30, 30));
			assertNotSame(c1, BIContainer.accessContainer(pool, null, 10, 10, BufferedImage.TYPE_INT_ARGB));

			BIContainer held = pool.access(5, 5, BufferedImage.TYPE_INT_ARGB);
			// The release thread blocks on the pool's monitor, held here; the spin loop relies on
			// release locking the pool. Meanwhile access still returns the held container, and
			// after the release it does again.
			Thread releasing = new Thread(() -> pool.release(held));
			synchronized (pool) {
				releasing.start();
				while (releasing.getState() != Thread.State.BLOCKED) Thread.sleep(1);
				assertSame(held, pool.access(5, 5, BufferedImage.TYPE_INT_ARGB));
			}
			releasing.join(5000);
			assertSame(held, pool.access(5, 5, BufferedImage.TYPE_INT_ARGB));
		} finally {
			EventManager.getInstance().unregister(prov);
		}

		int[] released = new int[1];
		MemProtector mem = new MemProtector() {
			protected void release() {
				released[0]++;
				super.release();
			}
		};
		// While keepBuffer is on, balanced reserve and release calls do not release; turning it
		// off mid-paint defers the single release to releasePaint.
		mem.keepBuffer(true);
		mem.reservePaint();
		mem.reserveUpdate();
		mem.releaseUpdate();
		mem.releasePaint();
		assertEquals(0, released[0]);
		mem.reservePaint();
		mem.keepBuffer(false);
		assertEquals(0, released[0]);
		mem.releasePaint();
		assertEquals(1, released[0]);
	}
}
