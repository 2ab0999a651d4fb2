/*
 * Turns a rendered BufferedImage into bytes in one of three ways chosen by the compression string:
 * raw packed RGB, jpeg with a deflated DICOM header embedded in an APP1 segment, or any format
 * name that ImageIO writes. captureDicomBuffer produces that deflated header. I/O failures are
 * printed and give null.
 */
package com.dalvelia.renderer.sc;

import com.dalvelia.utils.codec.ImageCodecs;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.io.DicomOutputStream;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExifCompressor {
	public static byte[] compressData(String compression, BufferedImage scImg, DicomObject dcmPersistenceHeader) {
		if ("raw".equals(compression)) {
			// Requires an int-packed raster, since other buffer types fail this cast. Each int is
			// split into red, green and blue bytes and the top byte is dropped; for example,
			// 0x00FF8040 gives FF, 80, 40, and a 100x50 image gives 15000 bytes.
			int[] pixels = ((DataBufferInt) scImg.getRaster().getDataBuffer()).getData();
			byte[] rendition = new byte[pixels.length * 3];
			for (int i = 0; i < pixels.length; i++) {
				rendition[i * 3] = (byte) ((pixels[i] >> 16) & 0xFF);
				rendition[i * 3 + 1] = (byte) ((pixels[i] >> 8) & 0xFF);
				rendition[i * 3 + 2] = (byte) ((pixels[i]) & 0xFF);
			}
			return rendition;
		} else if ("jpeg-exif".equals(compression)) {
			byte[] content = captureDicomBuffer(dcmPersistenceHeader);
			ImageWriter writer = ImageCodecs.getImageWriterJpeg();
			ImageWriteParam iwp = writer.getDefaultWriteParam();
			iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			iwp.setCompressionMode(ImageWriteParam.MODE_DEFAULT);
			IIOMetadata metaData = writer.getDefaultImageMetadata(
					ImageTypeSpecifier.createFromBufferedImageType(scImg.getType()), iwp);
			// The same first format name is used to read the tree and to write it back, so the
			// edit lands in the same metadata form.
			String metaDataFormatName = metaData.getMetadataFormatNames()[0];
			IIOMetadataNode root = (IIOMetadataNode) metaData.getAsTree(metaDataFormatName);

			NodeList markerSeqs = root.getElementsByTagName("markerSequence");
			// The new marker is appended to the first markerSequence element found.
			Node markerSeq = markerSeqs.item(0);
			IIOMetadataNode unknown = new IIOMetadataNode("unknown");
			// APP1 marker (0xE1) carrying the deflated DICOM header.
			unknown.setAttribute("MarkerTag", "225");
			// The user object holds the segment's payload bytes.
			unknown.setUserObject(content);
			markerSeq.appendChild(unknown);

			try {
				metaData.setFromTree(metaDataFormatName, root);
			} catch (Exception e) {
				// If the tree cannot be applied, the jpeg is still written, but without the
				// embedded header.
				e.printStackTrace();
			}

			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				ImageOutputStream ioutput = ImageIO.createImageOutputStream(output);
				try {
					writer.setOutput(ioutput);
					writer.write(null, new IIOImage(scImg, null, metaData), iwp);
					return output.toByteArray();
				} finally {
					// The image stream is closed even when writing fails.
					ioutput.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} else {
			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// If ImageIO has no writer for the name, write returns false without an exception,
				// and the empty buffer is returned.
				ImageIO.write(scImg, compression, output);
				return output.toByteArray();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] captureDicomBuffer(DicomObject dcmPersistenceHeader) {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		// Streams are chained DICOM writer → deflater → byte buffer. Closing dOut finishes the
		// deflater and flushes its last compressed data, so the close must happen before
		// toByteArray.
		DeflaterOutputStream zOut = new DeflaterOutputStream(bOut);
		DicomOutputStream dOut = new DicomOutputStream(zOut);
		try {
			dOut.writeDicomFile(dcmPersistenceHeader);
		} catch (IOException e) {
			// After a write failure, whatever was deflated up to that point is still returned.
			e.printStackTrace();
		} finally {
			try {
				dOut.close();
			} catch (Exception e) {
			}
		}
		return bOut.toByteArray();
	}
}
