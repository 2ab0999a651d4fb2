/*
 * Checks that ImageSetLoadedSync asks the handler on ch.0.data.handler, in a single event, for the
 * instances that lack pixels. It then waits until each of them is announced as loaded or failed. A
 * separate test checks that a finishedPixels notice on ch.0.data.notify ends the wait only once
 * pixels are present. The fake data handler answers on its own thread, as a background loader
 * would, so the wait really blocks.
 */
package com.dalvelia.renderer;

import static org.junit.Assert.*;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ImageSetLoadedSyncTest {
	/** The data handler loads the pixels in the background and announces each instance. */
	static Host dataHandler() {
		// On each request the handler fills the pixels on a new thread and announces every
		// instance on a path built from its key with dots replaced, for example 1.1 becomes
		// data.instance.1_1.
		return new Host((e, r) -> {
			@SuppressWarnings("unchecked")
			List<IInstance> load = (List<IInstance>) e.getPayload();
			new Thread(() -> {
				for (int i = 0; i < load.size(); i++) {
					TestInstance inst = (TestInstance) load.get(i);
					inst.withPixels(0, 1);
					// The first instance is reported as a success, the second as failed and the
					// rest as volume successes, so the wait in the test sees exactly one failure.
					String name = i == 0 ? "successPixels" : i == 1 ? "failedPixels" : "successVolume";
					IEvent done = EventManager.getInstance().createEvent(EventManager.getEventId(name));
					done.setPayload(inst);
					done.setDestination(null, "data.instance." + inst.getKey().replace('.', '_'));
					done.sendSync();
				}
			}).start();
		}, "ch.0.data.handler");
	}

	@Test
	public void missingPixelsAreAskedForAndAwaited() {
		try (Host data = dataHandler()) {
			TestInstance loaded = new TestInstance("1.0").withPixels(0, 1);
			List<IInstance> insts = Arrays.asList(new TestInstance("1.1"), loaded, new TestInstance("1.2"), new TestInstance("1.3"));
			ImageSetLoadedSync sync = new ImageSetLoadedSync(insts);
			// Three of the four instances lack pixels and one is reported failed, so the result is
			// false although every instance ends up with pixels.
			assertFalse("one instance failed", sync.waitForCompletion());
			for (IInstance i : insts) assertNotNull(i.getPixelContainer());
			assertEquals("loadPixels", data.names());
			// Only the three missing instances are requested, all in one event.
			assertEquals(3, ((List<?>) data.received.get(0).getPayload()).size());

			// An already loaded set completes without a request; received stays at one.
			assertTrue(new ImageSetLoadedSync(Arrays.<IInstance>asList(loaded)).waitForCompletion());
			assertEquals(1, data.received.size());
		}
	}

	@Test
	public void finishedPixelsEndTheWait() throws Exception {
		TestInstance inst = new TestInstance("2.1");
		ImageSetLoadedSync sync = new ImageSetLoadedSync(Arrays.<IInstance>asList(inst));
		Thread waiting = new Thread(sync::waitForCompletion);
		waiting.start();
		IEvent notLoaded = EventManager.getInstance().createEvent(EventManager.getEventId("finishedPixels"));
		notLoaded.setPayload(Arrays.asList(inst));
		notLoaded.setDestination(null, "ch.0.data.notify");
		notLoaded.sendSync();
		waiting.join(200);
		// The notice arrived while the pixels were missing, so the wait goes on.
		assertTrue(waiting.isAlive());
		inst.withPixels(0, 1);
		// The same notice, sent after the pixels are set, releases the waiter.
		notLoaded.sendSync();
		waiting.join(5000);
		assertFalse(waiting.isAlive());
	}
}
