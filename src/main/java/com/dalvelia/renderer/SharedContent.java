/*
 * Merges the images of several RenderingContent instances into one horizontal strip. Contents
 * register through add, normally from setShared, and addFinished closes registration. isShared
 * stores each content's image and tracks the largest width and height, and isCompleted reports
 * completion once every registered content has delivered. getImage then draws the images side by
 * side and records each one's place in its content's json under simg. publish gives every content
 * the same URL, and doFree releases each image through its stored IFreeable once every content has
 * called it.
 */
package com.dalvelia.renderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedContent
{
    private static class Shared
    {
        public BufferedImage img;
        public IFreeable     freeable;
    }
    private Map<RenderingContent,Shared>  conts   = new HashMap<RenderingContent,Shared>();
    /**
     * Set by addFinished; isCompleted cannot report completion before this.
     */
    private boolean                       addDone = false; 
    private int                           total   = 0;
    private int                           completed = 0;
    private int                           freed   = 0;
    private int                           maxHeight = 0;
    private int                           maxWidth  = 0;
    
    
    /**
     * Every call raises total, but adding the same content twice leaves only one map entry, so
     * total can exceed the number of entries.
     */
    public void add(RenderingContent cont)
    {
        total++;
        conts.put(cont, new Shared());
    }
    
    public void addFinished()
    {
        addDone = true;
    }
    
    /**
     * cont must have been added first, otherwise conts.get returns null; this method always
     * returns true.
     */
    public synchronized boolean isShared(RenderingContent cont, BufferedImage img)
    {
        Shared shared = conts.get(cont);
        shared.img = img;
        if (maxHeight < img.getHeight()) maxHeight = img.getHeight();
        if (maxWidth < img.getWidth()) maxWidth = img.getWidth();
        
        completed++;
        return true;
    }
    
    public synchronized boolean isCompleted()
    {
        if (addDone && (completed == total))
        {
            // Resetting completed to -1 keeps it from equalling total on the following checks, so
            // completion is reported to a single caller.
            completed = -1;
            return true;
        }
        return false;
    }

    public BufferedImage getImage()
    {
        // Each slot is maxWidth+2 pixels wide, leaving a 1-pixel margin on each side. Three images
        // with maxWidth 100 give a 306-pixel strip with offsets 1, 103 and 205. Slot order follows
        // HashMap iteration, not the order in which contents were added.
        BufferedImage img = new BufferedImage((maxWidth + 2) * conts.size(), maxHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D gc = (Graphics2D)img.getGraphics();
        int idx = 0;
        Iterator<Map.Entry<RenderingContent, Shared>> itr = conts.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<RenderingContent, Shared> e = itr.next();

            int offX = idx * (maxWidth + 2) + 1;
            gc.drawImage(e.getValue().img, offX, 0, null);
            
            JSONArray dims = new JSONArray();
            dims.put(offX); dims.put(0); 
            dims.put(e.getValue().img.getWidth());
            dims.put(e.getValue().img.getHeight());
            // simg holds [x, y, width, height] of this content's image within the strip; the
            // content's json must already exist.
            JSONObject json = e.getKey().json;
            json.put("simg", dims);
            idx++;
        }
        gc.dispose();
        return img;
    }
    
    public void publish(String url)
    {
        Iterator<RenderingContent> itr = conts.keySet().iterator();
        while(itr.hasNext())
        {
            RenderingContent cont = itr.next();
            cont.jsonImg = url;
        }
    }
    
    /**
     * Stores cont's releaser and counts the call. When the count reaches the number of map
     * entries, each stored image is passed to its own freeable. The method returns false on both
     * paths.
     */
    public synchronized boolean doFree(RenderingContent cont, IFreeable freeable)
    {
        conts.get(cont).freeable = freeable;
        freed++;
        if (freed == conts.size())
        {
            Iterator<Shared> itr = conts.values().iterator();
            while(itr.hasNext())
            {
                Shared shared = itr.next(); 
                shared.freeable.free(shared.img);
            }
        }
        else
            return false;
        return false;
    }
    
}
