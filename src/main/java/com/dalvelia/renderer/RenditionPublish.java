/*
 * Turns an encoded image, PDF or video buffer into a string a client can load. Buffers shorter
 * than the threshold become an inline base64 data URI with the Type's prefix. Others are sent by a
 * synchronous event to servlet.rendition, and the caller gets a rendition URL built from the
 * session id and the returned rId. The threshold is read from the config handler on the first
 * publish and kept in a static field.
 */
package com.dalvelia.renderer;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.utils.Base64;

import java.util.Arrays;

/**
 * Publishes renditions either inline as base64 data or through the rendition service.
 */
public class RenditionPublish
{
    private final static String JpgBase64 = "data:image/jpeg;base64,"; 
    private final static String PngBase64 = "data:image/png;base64,";
    private final static String PdfBase64 = "data:application/pdf;base64,";
    private final static String Mp4Base64 = "data:video/mp4;base64,";

    private final static String JpgContent = "image/jpeg"; 
    private final static String PngContent = "image/png";
    private final static String PdfContent = "application/pdf";
    private final static String Mp4Content = "video/mp4";

    /**
     * Each constant pairs a data-URI prefix for inline encoding with the MIME content type sent to
     * the rendition service.
     */
    public static enum Type
    { 
        Jpg 
        {
            @Override public String getBase64()
                { return JpgBase64; }
            @Override public String getContentType()
                { return JpgContent; }
        },
        Png 
        {
            @Override public String getBase64()
                { return PngBase64; }
            @Override public String getContentType()
                { return PngContent; }
        },
        Pdf 
        {
            @Override public String getBase64()
                { return PdfBase64; }
            @Override public String getContentType()
                { return PdfContent; }
        },
        Mp4 
        {
            @Override public String getBase64()
                { return Mp4Base64; }
            @Override public String getContentType()
                { return Mp4Content; }
        };
        public abstract String getBase64();
        public abstract String getContentType();
    };
    
    protected final static int eventQueryConfigEvent = EventManager.getEventId("queryConfig"); 
    protected final static int eventAnnounceRendition = EventManager.getEventId("anounceRendition"); 
    
    /**
     * -1 means not yet read; after the first publish it holds the configured value or 0.
     */
    protected static int base64Threshold = -1;
    /**
     * Appended to the millisecond time in each URL's cId parameter, then incremented.
     */
    protected static int counter = 0; 
    
    /**
     * Defaults to JPEG with inline base64 allowed.
     */
    public static String publish(EventManager man, byte [] jpegBuffer, int jpegLength)
    { 
        return publish(man, jpegBuffer, jpegLength, Type.Jpg); 
    }
    
    public static String publish(EventManager man, byte [] jpegBuffer, int jpegLength, Type imgType)
    {
        return publish(man, jpegBuffer, jpegLength, imgType, false);
    }
         
    public static String publish(EventManager man, byte [] jpegBuffer, int jpegLength, Type imgType, boolean noBase64)
    {
        // Check for given thresh through config
        if (base64Threshold == -1)
            base64Threshold = getThresholdFromConfig(man);
        
        // Encode with base64 if buffer is small enough
        if (jpegLength < base64Threshold && !noBase64)
            return new String(Base64.encode(imgType.getBase64(), jpegBuffer, jpegLength));
                
        // Announce rendition to rendition services
        IEvent renServ = man.createEvent(eventAnnounceRendition);
        // Sends exactly the first jpegLength bytes as a new array, along with the content type.
        renServ.setPayload(new Object[]{Arrays.copyOf(jpegBuffer, jpegLength), imgType.getContentType()});
        renServ.setDestination(null,"servlet.rendition");
        IResultInfo res = renServ.sendSync();
        
        // Build URL
        return ("/va/cmd/rendition?sId=" + man.getSessionId() + "&rId=" + res.get("rId") + "&cId=" + System.currentTimeMillis() + (counter++));
    }
    
    /**
     * Asks cfg.handler synchronously for rendition.base64Threshold and parses the answer. A
     * missing entry gives 0; a non-integer is logged with the session id and also gives 0.
     */
    public static int getThresholdFromConfig(EventManager man)
    {
        IEvent th = man.createEvent(eventQueryConfigEvent);
        th.setPayload("rendition.base64Threshold"); 
        th.setDestination(null,"cfg.handler");
        IResultInfo res = th.sendSync();

        String val = (String)res.get("rendition.base64Threshold");
        if (null == val)
            return 0;
        
        try
        { return Integer.parseInt(val); }
        catch (NumberFormatException nfe)
        { System.out.println("{" + man.getSessionId() + "} Invalid config entry: rendition.base64Threshold = " + val); }
        return 0;
    }
}
