package com.dalvelia.dicom.util;

/**
 * The lookup table entries of padded pixel values.
 */
public class PixelPadding {
	protected int from;
	protected int to;

	public PixelPadding(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public void apply(int[] lut, int value) {
		for (int i = Math.max(from, 0); i <= to && i < lut.length; i++) {
			lut[i] = value;
		}
	}
}
