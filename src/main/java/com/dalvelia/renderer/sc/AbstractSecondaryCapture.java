/*
 * Fills in the outputs that the caller requests by key in the same map, replacing each request's
 * value with the result. Subclasses supply the rendition bytes and both DICOM headers, and may
 * supply a trafo pair.
 */
package com.dalvelia.renderer.sc;

import com.dalvelia.renderer.trafo.TrafoStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomOutputStream;

/**
 * Secondary capture of a rendered image. Depending on the keys present in
 * the parameter map the capture produces a rendition, a DICOM file with the
 * rendition embedded as encapsulated jpeg pixel data, a DICOM header only
 * and/or a trafo mapping.
 */
public abstract class AbstractSecondaryCapture {
	public Map<String, Object> capture(Map<String, Object> params) throws Exception {
		if (params.containsKey("rendition")) {
			// The caller's value under this key is only a request marker; it is replaced by the
			// rendered bytes.
			params.put("rendition", captureRendition(params));
		}
		if (params.containsKey("rendition-exif")) {
			params.put("rendition-exif", captureRendition(params));
		}
		if (params.containsKey("dcm-standard")) {
			// Forces jpeg output from captureRendition, because the pixel data below is written as
			// encapsulated jpeg. This overwrites any compression the caller set.
			params.put("compression", "jpg");
			byte[] jpegImage = captureRendition(params);
			DicomObject sc = captureStandardDicomHeader(params, new BasicDicomObject());
			// The set-live header is written over the standard header in the same object.
			sc = captureSetLiveDicomHeader(params, sc);
			// Sets the transfer syntax that matches the jpeg-encapsulated pixel data written
			// below.
			sc.putString(Tag.TransferSyntaxUID, VR.UI, "1.2.840.10008.1.2.4.50");
			try {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream(jpegImage.length + 1000);
				DicomOutputStream dOut = new DicomOutputStream(bOut);
				dOut.writeDicomFile(sc);
				int jpgLen = jpegImage.length;
				// Encapsulated pixel data has undefined length (-1). It holds an empty first item
				// for the offset table, one item with the jpeg, and then a sequence delimiter.
				dOut.writeHeader(Tag.PixelData, VR.OB, -1);
				dOut.writeHeader(Tag.Item, null, 0);
				// Item lengths must be even, so odd sizes are rounded up (1001 becomes 1002) and
				// one zero pad byte follows the data.
				dOut.writeHeader(Tag.Item, null, (jpgLen + 1) & ~1);
				dOut.write(jpegImage, 0, jpgLen);
				if ((jpgLen & 1) != 0) {
					dOut.write(0);
				}
				dOut.writeHeader(Tag.SequenceDelimitationItem, null, 0);
				dOut.flush();
				dOut.close();
				params.put("dcm-standard", bOut.toByteArray());
			} catch (IOException io) {
				// On failure the key keeps the caller's original value instead of DICOM bytes.
				io.printStackTrace();
			}
		}
		if (params.containsKey("dcm-setlive")) {
			DicomObject sc = captureSetLiveDicomHeader(params, new BasicDicomObject());
			params.put("dcm-setlive", sc);
		}
		if (params.containsKey("trafomapping")) {
			@SuppressWarnings("unchecked")
			Map<TrafoStack, TrafoStack> mapping = (Map<TrafoStack, TrafoStack>) params.get("trafomapping");
			// The default returns null, so the mapping is left untouched unless a subclass
			// overrides this. Element 0 is stored as the key and element 1 as the value.
			TrafoStack[] stacks = captureTrafo(params);
			if (stacks != null) {
				mapping.put(stacks[0], stacks[1]);
			}
		}
		return params;
	}

	protected TrafoStack[] captureTrafo(Map<String, Object> params) {
		return null;
	}

	protected abstract byte[] captureRendition(Map<String, Object> params) throws Exception;

	protected abstract DicomObject captureStandardDicomHeader(Map<String, Object> params, DicomObject dcmObject);

	protected abstract DicomObject captureSetLiveDicomHeader(Map<String, Object> params, DicomObject dcmObject);
}
