/*
 * Runs one render from start to finish. It registers three host handlers on the shared
 * EventManager, under the paths bipool.handler, cfg.handler and servlet.rendition. It builds an
 * RGB table from a fixed JSON transfer function for a synthetic 12-bit instance, paints a 64x64
 * ramp through that table and adds a text label. It then compresses the image to JPEG, publishes
 * it with the manager and writes it to disk. Registration comes first because the manager calls
 * only the providers registered at the moment an event is sent, apart from persistent events,
 * which it replays. The servlet.rendition handler and main share the renditions map, and main
 * prints its size at the end.
 */
package com.dalvelia.example;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.IValueTrafo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.RenditionPublish;
import com.dalvelia.renderer.lut.LookupTable;
import com.dalvelia.renderer.lut.TransferFunction;
import com.dalvelia.renderer.mem.bi.BIContainer;
import com.dalvelia.renderer.mem.bi.BIHandler;
import com.dalvelia.renderer.mem.bi.BIPool;
import com.dalvelia.renderer.sc.ExifCompressor;
import com.dalvelia.renderer.util.MarkupDrawing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;

/**
 * Plays the viewer's host for the renderer module: registers the host services,
 * hands in one grey-scale image and renders it through a transfer function into a published JPEG.
 */
public class RenderExample {
	/**
	 * Edge of the square test image: 64x64 gives 4096 pixels, which is one pixel for each 12-bit
	 * stored value.
	 */
	static final int SIZE = 64;

	/** A host service on the event bus. */
	static class Service implements IEventHandler {
		/**
		 * Runs for every event delivered on the path and writes its answer into the result object
		 * that the manager shares among all receivers and returns from sendSync.
		 */
		final BiConsumer<IEvent, IResultInfo> answer;

		/**
		 * Registers itself, so constructing a Service is enough to make the path live and no
		 * reference needs to be kept. Persistent events already stored for the path are replayed
		 * here with a result object that no sender reads.
		 */
		Service(String path, BiConsumer<IEvent, IResultInfo> answer) {
			this.answer = answer;
			EventManager.getInstance().register(EventManager.createEventHandlerProvider(this), path);
		}

		/**
		 * Only the event and the result are forwarded; the EventManager shown here always passes
		 * null as undo.
		 */
		public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
			answer.accept(event, result);
		}

		public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		}

		public IDiscardControl provideAccessControl() {
			return null;
		}
	}

	/** The viewer's instance: unsigned 12 bit pixels, stored value = lookup table index. */
	static class Instance implements IInstance, IValueTrafo {
		/**
		 * Holds the attributes the renderer and compressor are given: 12 bits stored, MONOCHROME2,
		 * and one window with center 2048 and width 2048, which spans stored values 1024 to 3072.
		 */
		final DicomObject dcm = new BasicDicomObject();

		Instance() {
			dcm.putInt(Tag.BitsStored, VR.US, 12);
			dcm.putString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
			dcm.putString(Tag.WindowCenter, VR.DS, "2048");
			dcm.putString(Tag.WindowWidth, VR.DS, "2048");
		}

		public DicomObject getDicomObject() { return dcm; }
		public String getKey() { return "1.2.826.0.1.3680043.2.1"; }
		public IValueTrafo getValueTrafo() { return this; }
		public IPixelContainer getPixelContainer() { return null; }
		public int getSignedOffset() { return 0; }
		public boolean hasSignedOffset() { return false; }
		/**
		 * A range of 4096 (2^12) matches BitsStored and there is no signed offset, so stored
		 * values 0..4095 map one to one onto table indices.
		 */
		public int getSafeValueRange() { return 4096; }
		public int getOptimizedValueOffset() { return 0; }
		public int getOptimizedValueRange() { return 4096; }
		public int getMinLogical() { return 0; }
		public int getMaxLogical() { return 4095; }
		/**
		 * All four conversions return their argument unchanged, so no rescaling happens anywhere
		 * in the example.
		 */
		public double st2da(double value) { return value; }
		public double st2re(double value) { return value; }
		public double re2st(double value) { return value; }
		public double lo2st(double value) { return value; }
		public String createKey() { return "u12"; }
	}

	public static void main(String[] args) throws Exception {
		// An empty first argument falls back to the default just as a missing one does; the
		// default path is relative to the working directory.
		String out = args.length > 0 && !args[0].isEmpty() ? args[0] : "target/example.jpg";
		EventManager man = EventManager.getInstance();

		// the host services
		man.register(EventManager.createEventHandlerProvider(new BIHandler()), "bipool.handler");
		// Answers with the configuration string for the key sent as payload, stored in the result
		// under that same key. A payload that is not a String fails the cast, and a missing key
		// yields a null value.
		new Service("cfg.handler", (e, r) -> r.put((String) e.getPayload(), ConfigAccess.getConfig().getString((String) e.getPayload())));
		// Stores renditions for the handler below; each id is the map size plus one, so the first
		// rendition gets "1" and the second "2".
		Map<String, Object[]> renditions = new HashMap<String, Object[]>();
		new Service("servlet.rendition", (e, r) -> {
			String id = String.valueOf(renditions.size() + 1);
			// The payload must be an Object[]; anything else throws ClassCastException inside the
			// handler.
			renditions.put(id, (Object[]) e.getPayload());
			r.put("rId", id);
		});

		// transfer function and lookup table
		Instance inst = new Instance();
		// org.json parses unquoted keys and single-quoted strings. Alpha is 1 at both 0 and 1, and
		// Color runs from 0,0,0 at 0 to 255,255,255 at 1.
		JSONObject params = new JSONObject("{TF:{Alpha:[[0,1],[1,1]],Color:[[0,[0,0,0]],[1,[255,255,255]]],'Alpha Interpolation':'Linear'},Scope:{Policy:'auto'}}");
		// The table is built from the adjusted object returned here, not from params itself.
		JSONObject tf = TransferFunction.adjustParams(TransferFunction.computeMinMax(inst), params, inst);
		// The ramp below indexes this array with values up to 4095, so it must hold at least 4096
		// entries.
		int[] lut = LookupTable.createLut(null, tf, inst, null).getRgb();

		// render a ramp of stored values through the table into a pooled image
		BIContainer cont = BIContainer.accessContainer(BIPool.getMemPool(man), null, SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		// The image goes back to the container with cont.free only after the file is written, and
		// it must not be used after that.
		BufferedImage img = cont.alloc();
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Maps the pixel index x + y*64 linearly onto 0..4095. Because the divisor 64*64-1
				// equals 4095, the index is the pixel index itself: (0,0) takes entry 0, (0,1)
				// entry 64 and (63,63) entry 4095. The largest product, 4095*4095 = 16769025, fits
				// in an int.
				img.setRGB(x, y, lut[(x + y * SIZE) * 4095 / (SIZE * SIZE - 1)]);
			}
		}
		// Paints the label after every pixel has been set, so the ramp loop does not overwrite it.
		MarkupDrawing.paint(img.createGraphics(), Collections.singletonList("2048"), 4, 16, false, false, "en");

		// The instance's DicomObject goes to the compressor together with the rendered pixels.
		byte[] jpeg = ExifCompressor.compressData("jpeg-exif", img, inst.dcm);
		String url = RenditionPublish.publish(man, jpeg, jpeg.length);
		// Only the first 60 characters are printed; Math.min keeps substring in range for shorter
		// strings.
		System.out.println("published: " + url.substring(0, Math.min(60, url.length())));
		System.out.println("image: " + img.getWidth() + "x" + img.getHeight() + ", " + jpeg.length + " bytes jpeg, " + renditions.size() + " stored rendition(s)");
		File file = new File(out);
		// getParentFile is null for a bare file name, which is then written to the working
		// directory; if mkdirs fails, Files.write throws.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		Files.write(file.toPath(), jpeg);
		System.out.println("written: " + file.getPath());
		cont.free(img);
	}
}
