/*
 * A small replacement for the dcm4che2 toolkit, written for this project
 * (dcm4che2 is served by no registry reached here).
 */
package org.dcm4che2.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/** Writes DICOM Part 10 files in explicit VR little endian. */
public class DicomOutputStream extends FilterOutputStream {

	public DicomOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	/** Preamble, DICM, the group 0002 elements with their group length, then the data set. */
	public void writeDicomFile(DicomObject dcm) throws IOException {
		// This stub always writes explicit VR little endian, whatever TransferSyntaxUID the meta
		// elements name, unlike dcm4che2, which encodes the data set in the transfer syntax given
		// there.
		write(new byte[128]);
		write("DICM".getBytes(StandardCharsets.US_ASCII));
		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		DicomOutputStream metaOut = new DicomOutputStream(meta);
		for (DicomElement e : dcm) {
			if (e.tag() >>> 16 == 2 && e.tag() != Tag.FileMetaInformationGroupLength) {
				metaOut.writeElement(e);
			}
		}
		writeHeader(Tag.FileMetaInformationGroupLength, VR.UL, 4);
		writeInt(meta.size());
		meta.writeTo(this);
		writeDataset(dcm, false);
	}

	protected void writeDataset(DicomObject dcm, boolean withMeta) throws IOException {
		for (DicomElement e : dcm) {
			if (withMeta || e.tag() >>> 16 != 2) {
				writeElement(e);
			}
		}
	}

	protected void writeElement(DicomElement e) throws IOException {
		if (e.vr() == VR.SQ) {
			writeHeader(e.tag(), VR.SQ, -1);
			for (int i = 0; i < e.countItems(); i++) {
				writeHeader(Tag.Item, null, -1);
				writeDataset(e.getDicomObject(i), true);
				writeHeader(Tag.ItemDelimitationItem, null, 0);
			}
			writeHeader(Tag.SequenceDelimitationItem, null, 0);
			return;
		}
		byte[] value = encode(e);
		writeHeader(e.tag(), e.vr(), value.length);
		write(value);
	}

	protected static byte[] encode(DicomElement e) {
		Object v = e.getValue();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (v instanceof String) {
			byte[] s = ((String) v).getBytes(StandardCharsets.ISO_8859_1);
			b.write(s, 0, s.length);
			if ((s.length & 1) != 0) b.write(e.vr() == VR.UI || e.vr() == VR.OB ? 0 : ' ');
		} else if (v instanceof byte[]) {
			b.write((byte[]) v, 0, ((byte[]) v).length);
			if ((b.size() & 1) != 0) b.write(0);
		} else if (v instanceof short[]) {
			for (short s : (short[]) v) putLE(b, s, 2);
		} else if (v instanceof int[]) {
			for (int i : (int[]) v) putLE(b, i, e.vr() == VR.US || e.vr() == VR.SS || e.vr() == VR.OW ? 2 : 4);
		}
		return b.toByteArray();
	}

	protected static void putLE(ByteArrayOutputStream b, long v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			b.write((int) (v >>> 8 * i));
		}
	}

	protected void writeInt(int v) throws IOException {
		write(v);
		write(v >>> 8);
		write(v >>> 16);
		write(v >>> 24);
	}

	/** One element header: vr is null for items and delimiters, len -1 for undefined length. */
	public void writeHeader(int tag, VR vr, int len) throws IOException {
		write(tag >>> 16);
		write(tag >>> 24);
		write(tag);
		write(tag >>> 8);
		if (vr == null) {
			writeInt(len);
			return;
		}
		write(vr.code().getBytes(StandardCharsets.US_ASCII));
		if (vr.hasLongLength()) {
			write(0);
			write(0);
			writeInt(len);
		} else {
			write(len);
			write(len >>> 8);
		}
	}
}
