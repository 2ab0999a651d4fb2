/*
 * Returns null for every input; references starting with VA-CMD first print a notice to standard
 * output.
 */
package com.dalvelia.renderer.content;

import com.dalvelia.dicom.extractor.IDropContent;

public class CmdContent implements IDropContent{
	@Override
	public byte[] getContent(String base64orURL) {
		if(!base64orURL.startsWith("VA-CMD")){
			return null;
		}
		System.out.println("Access to VA-CMD content not implemented");
		return null;
	}
}
