/*
 * Produces a frame capture for a value z, after key frames and custom parameters have been given.
 */
package com.dalvelia.renderer;

import java.util.Map;

import org.dcm4che2.data.DicomObject;

public interface IFrameable 
{	
	public Map<String, Object> captureFrame(double z) throws Exception;
	public void addKeyFrame(DicomObject item);
	public void putCustomParameter(Map<String, Object> custom);
}
