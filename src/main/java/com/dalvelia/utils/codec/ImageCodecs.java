/*
 * Returns the first JPEG ImageWriter that ImageIO offers; next() throws NoSuchElementException if
 * there is none.
 */
package com.dalvelia.utils.codec;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

public class ImageCodecs {
	public static ImageWriter getImageWriterJpeg() {
		return ImageIO.getImageWritersByFormatName("jpeg").next();
	}
}
