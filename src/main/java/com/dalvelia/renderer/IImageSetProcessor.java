/*
 * Processes a container's images into a filtered image set for a display set and channel, given
 * the parent renderers; reset takes only the target set, the display set and the channel.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.ImageSetContainer;

import java.util.List;

import org.dcm4che2.data.DicomObject;

public interface IImageSetProcessor 
{
	public static final String ExtPt = "com.dalvelia.renderer.ImageSetProcessor";
	
	public void reset(FilteredImageSet imgSetCont, DicomObject displaySet, String channel);
	public void process(ImageSetContainer from, List<? extends IRenderer> parents, FilteredImageSet to, DicomObject displaySet, String channel);
}
