/*
 * Returns the content bytes for a string given as base64orURL.
 */
package com.dalvelia.dicom.extractor;

public interface IDropContent {
	byte[] getContent(String base64orURL);
}
