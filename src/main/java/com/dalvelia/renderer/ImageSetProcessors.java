/*
 * Passes reset and process calls on to every image-set processor that the ImageSetProcessorFactory
 * singleton returns, giving each the same image set, display-set object and channel string, in
 * list order. The list is fetched again on each call, so both methods act on whatever processors
 * the factory holds at that moment.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.renderer.imageset.ImageSetProcessorFactory;

import java.util.List;

import org.dcm4che2.data.DicomObject;

public class ImageSetProcessors
{
    public void resetRenderers(FilteredImageSet imgSet, DicomObject dispSet, String chan)
    {
        List<IImageSetProcessor> processors = ImageSetProcessorFactory.getInstance().getProcessors();
        for (int i = 0; i < processors.size(); i++)
            processors.get(i).reset(imgSet, dispSet, chan);
    }
    
    public void processRenderers(ImageSetContainer imgSetCont, List<? extends IRenderer> renderer,
                                 FilteredImageSet imgSet, DicomObject dispSet, String chan)
    {
        List<IImageSetProcessor> processors = ImageSetProcessorFactory.getInstance().getProcessors();
        for (int i = 0; i < processors.size(); i++)
            processors.get(i).process(imgSetCont, renderer, imgSet, dispSet, chan);
    }
}
