/*
 * Checks the renderer's output side: a secondary capture producing a PNG rendition, a live header
 * and a DICOM file with encapsulated JPEG pixel data; the raw, PNG and JPEG compressors, the last
 * embedding a compressed header; frame compression settings; markup text drawn with the bundled
 * font and language lookup; proxy URL resolution; and link bookkeeping. Byte-level checks locate
 * patterns with indexOf and read markers and lengths at fixed offsets from them.
 */
package com.dalvelia.renderer;

import static org.junit.Assert.*;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.renderer.content.CmdContent;
import com.dalvelia.renderer.font.FallbackFont;
import com.dalvelia.renderer.font.FontProvider;
import com.dalvelia.renderer.links.Linked;
import com.dalvelia.renderer.sc.AbstractSecondaryCapture;
import com.dalvelia.renderer.sc.ExifCompressor;
import com.dalvelia.renderer.trafo.TrafoGeometry;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.renderer.util.LanguageFile;
import com.dalvelia.renderer.util.MarkupDrawing;
import com.dalvelia.renderer.util.ProxyResolver;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.junit.Test;

public class OutputTest {
	/**
	 * Black 8 by 4 image except pixel (1,0), whose color shows where a compressor put it.
	 */
	static BufferedImage image() {
		BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 0, 0x102030);
		return img;
	}

	/** A caller's capture of a rendered image. */
	static class Capture extends AbstractSecondaryCapture {
		final TrafoStack from = new TrafoStack(null, null, Collections.emptyList(), TrafoGeometry.Planar);
		final TrafoStack to = new TrafoStack(null, null, Collections.emptyList(), TrafoGeometry.Planar);

		protected byte[] captureRendition(Map<String, Object> params) {
			return ExifCompressor.compressData((String) params.getOrDefault("compression", "png"), image(), null);
		}

		protected DicomObject captureStandardDicomHeader(Map<String, Object> params, DicomObject dcm) {
			dcm.putString(Tag.Modality, VR.CS, "OT");
			return dcm;
		}

		protected DicomObject captureSetLiveDicomHeader(Map<String, Object> params, DicomObject dcm) {
			dcm.putString(Tag.SeriesInstanceUID, VR.UI, "1.2.3");
			return dcm;
		}

		protected TrafoStack[] captureTrafo(Map<String, Object> params) {
			return new TrafoStack[] { from, to };
		}
	}

	/**
	 * Naive search for part at or after from, giving -1 when it is absent.
	 */
	static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
		}
		return -1;
	}

	@Test
	public void secondaryCaptureFillsTheRequestedKeys() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Each output is requested by putting its key with a null value; capture replaces the
		// values and fills the trafo mapping in place, from stack to to stack.
		for (String key : new String[] { "rendition", "dcm-standard", "dcm-setlive" }) params.put(key, null);
		Map<TrafoStack, TrafoStack> mapping = new HashMap<TrafoStack, TrafoStack>();
		params.put("trafomapping", mapping);
		Capture capture = new Capture();
		capture.capture(params);
		assertEquals(8, ImageIO.read(new ByteArrayInputStream((byte[]) params.get("rendition"))).getWidth());
		assertEquals("1.2.3", ((DicomObject) params.get("dcm-setlive")).getString(Tag.SeriesInstanceUID));
		assertSame(capture.to, mapping.get(capture.from));

		byte[] dcm = (byte[]) params.get("dcm-standard");
		// The standard output is a DICOM file: 128-byte preamble, "DICM", then the meta header
		// with the transfer syntax UID.
		assertEquals(128, indexOf(dcm, "DICM".getBytes(StandardCharsets.US_ASCII), 0));
		assertTrue(indexOf(dcm, "1.2.840.10008.1.2.4.50".getBytes(StandardCharsets.US_ASCII), 0) > 132);
		// JPEG data starts 28 bytes after the pixel data header: its own 12 bytes, an 8-byte empty
		// item, then an 8-byte item header.
		int pixelData = indexOf(dcm, new byte[] { (byte) 0xE0, 0x7F, 0x10, 0x00, 'O', 'B', 0, 0, -1, -1, -1, -1 }, 0);
		assertTrue(indexOf(dcm, new byte[] { 'C', 'S', 2, 0, 'O', 'T' }, 0) < pixelData);
		byte[] emptyItem = { (byte) 0xFE, (byte) 0xFF, 0x00, (byte) 0xE0, 0, 0, 0, 0 };
		assertEquals(pixelData + 12, indexOf(dcm, emptyItem, pixelData));
		int jpeg = pixelData + 28;
		assertEquals(0xFFD8, (dcm[jpeg] & 0xff) << 8 | dcm[jpeg + 1] & 0xff);
		// Only the low two bytes of the little-endian item length are read, enough for this small
		// JPEG; after it only the 8-byte delimiter may remain.
		int len = dcm[jpeg - 4] & 0xff | (dcm[jpeg - 3] & 0xff) << 8;
		assertEquals(4, ImageIO.read(new ByteArrayInputStream(dcm, jpeg, len)).getHeight());
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0xDD, (byte) 0xE0, 0, 0, 0, 0 }, Arrays.copyOfRange(dcm, jpeg + len, dcm.length));
	}

	@Test
	public void compressorsAndFrameables() throws Exception {
		byte[] raw = ExifCompressor.compressData("raw", image(), null);
		// Raw output is 3 bytes per pixel in row order, 8*4*3 = 96, so pixel (1,0) sits at bytes 3
		// to 5.
		assertEquals(8 * 4 * 3, raw.length);
		assertArrayEquals(new byte[] { 0x10, 0x20, 0x30 }, Arrays.copyOfRange(raw, 3, 6));

		DicomObject header = new BasicDicomObject();
		header.putString(Tag.Modality, VR.CS, "OT");
		byte[] exif = ExifCompressor.compressData("jpeg-exif", image(), header);
		assertEquals(8, ImageIO.read(new ByteArrayInputStream(exif)).getWidth());
		// The search starts after the start-of-image marker; the APP1 length is big-endian and
		// counts its own two bytes, hence segment - 2 bytes from app1 + 4, expected to inflate to
		// a DICOM file holding the header.
		int app1 = indexOf(exif, new byte[] { (byte) 0xFF, (byte) 0xE1 }, 2);
		int segment = (exif[app1 + 2] & 0xff) << 8 | exif[app1 + 3] & 0xff;
		byte[] dicom = new InflaterInputStream(new ByteArrayInputStream(exif, app1 + 4, segment - 2)).readAllBytes();
		assertEquals("DICM", new String(dicom, 128, 4, StandardCharsets.US_ASCII));
		assertTrue(indexOf(dicom, "OT".getBytes(StandardCharsets.US_ASCII), 132) > 0);

		assertEquals(4, ImageIO.read(new ByteArrayInputStream(ExifCompressor.compressData("png", image(), null))).getHeight());

		// captureFrame reports the frame's compression: "jpeg" by default, then the custom
		// parameter's value.
		Frameable frame = new Frameable(8, 4) {
			public Map<String, Object> captureFrame(double z) {
				return Collections.<String, Object>singletonMap("compression", getCompression());
			}

			public void addKeyFrame(DicomObject item) {
			}
		};
		assertEquals("jpeg", frame.captureFrame(0).get("compression"));
		frame.putCustomParameter(Collections.<String, Object>singletonMap("compression", "png"));
		assertEquals("png", frame.captureFrame(0).get("compression"));
	}

	/**
	 * Leftmost and rightmost column with any nonzero pixel; a blank image gives {width, -1}.
	 */
	static int[] inkColumns(BufferedImage img) {
		int min = img.getWidth(), max = -1;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if (img.getRGB(x, y) != 0) {
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			}
		}
		return new int[] { min, max };
	}

	static BufferedImage draw(List<String> lines, int x, int y, boolean right, boolean up, String lang) {
		BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_ARGB);
		MarkupDrawing.paint(img.createGraphics(), lines, x, y, right, up, lang);
		return img;
	}

	@Test
	public void shippedFontDrawsMarkupText() {
		assertEquals("Liberation Sans", FontProvider.getInstance().getFont().getFamily());
		Font derived = FontProvider.getInstance().derive(Font.BOLD, 18);
		assertTrue(derived instanceof FallbackFont);
		assertEquals(Font.BOLD, derived.getStyle());
		assertEquals(18, derived.getSize());

		// The "@" key is looked up per language, so the German line is expected to end at another
		// column than the English one.
		List<String> lines = Arrays.asList("Hello", "@280030 1 mm");
		// Left aligned at x 10 ink may start a column early and must pass column 60; right aligned
		// at 290 it must end by 291.
		int[] left = inkColumns(draw(lines, 10, 20, false, false, "en"));
		assertTrue(left[0] >= 9 && left[1] > 60);
		int[] right = inkColumns(draw(lines, 290, 20, true, false, "en"));
		assertTrue(right[1] <= 291 && right[0] < 240);
		assertEquals("Pixel Größe", LanguageFile.getInstance().getValue("de_DE", "280030"));
		assertEquals("Pixel spacing", LanguageFile.getInstance().getValue("fr_FR", "280030"));
		assertNotEquals(inkColumns(draw(lines, 10, 20, false, false, "de_DE"))[1], left[1]);
		// Drawn upward from y 90, ink must reach row 70.
		BufferedImage up = draw(lines, 10, 90, false, true, "en");
		boolean inkAbove = false;
		for (int x = 0; x < 100; x++) inkAbove |= up.getRGB(x, 70) != 0;
		assertTrue(inkAbove);
	}

	@Test
	public void configurationSwitches() {
		assertTrue(LocalManipulation.useLocalMani());
		// The "plugin" entry resolves to a proxied path, "noproxy" keeps its URL, and null stays
		// null.
		assertEquals("/va/cmd/proxy/p1/viewer.js", ProxyResolver.resolveUrl(ConfigAccess.getConfig().getConfig("plugin")));
		assertEquals("http://host/plugins/viewer.js", ProxyResolver.resolveUrl(ConfigAccess.getConfig().getConfig("noproxy")));
		assertNull(ProxyResolver.resolveUrl(null));
		assertNull(new CmdContent().getContent("data:image/png;base64,AA=="));
	}

	@Test
	public void linksPerDisplaySet() {
		Linked links = new Linked();
		links.addTrafos(new int[] { 3 }, new String[] { "img.zoom" });
		assertArrayEquals(new int[] { 3 }, links.getLinks());
		// addEvents replaces the links from addTrafos, a call without names changes nothing, and
		// trafo names stay until setDefaultTrafos.
		links.addEvents(new int[] { 1, 2 }, new String[] { "zoom", "pan" });
		links.addEvents(new int[] { 9 }, null);
		assertArrayEquals(new int[] { 1, 2 }, links.getLinks());
		assertEquals("img.zoom", links.getLinkedTrafosNm()[0]);
		links.setDefaultTrafos(new String[] { "img.pan" });
		assertEquals("img.pan", links.getLinkedTrafosNm()[0]);
		assertTrue(links.toString().contains("zoom -> 1 2"));
	}
}
