/*
 * Per-renderer holder for the drawing target, transform stack, image and JSON output. It also
 * records whether pixels and/or metadata were requested and which render pass to run. copyPixTo,
 * copyMetaTo and copyTo move results between instances according to the receiver's flags. An
 * optional SharedContent groups several instances whose images are merged into one.
 */
package com.dalvelia.renderer;

import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.thirdparty.json.JSONUtil;

import java.awt.Graphics2D;

import org.json.JSONObject;

/**
 * Container for content associated with processing state in renderers.
 */
public class RenderingContent implements Cloneable
{
    /**
     * ResampleRender is the default: isRes is true for ResampleRender and Resample, isRen only for
     * ResampleRender, and isRenOnly only for Render.
     */
    public enum RenderPass {
        ResampleRender,     // Resample and render
        Resample,           // Resample only
        Render              // Render only
    }
    
    public Graphics2D       gc;
    public TrafoStack       tStack;
    public byte[]           binary;
    public String           jsonImg;
    public JSONObject       json;
    public boolean          needRepaint;
    
    // Protected members
    protected boolean requestPixels;
    protected boolean requestMeta;
    protected SharedContent shared;
    protected RenderPass rp = RenderPass.ResampleRender;
    
    public RenderingContent(boolean requestPixels, boolean requestMeta)
    {
        this.requestPixels = requestPixels;
        // Requesting pixels implies metadata, so (true, false) still sets requestMeta to true.
        this.requestMeta = requestPixels | requestMeta;
    }
    
    /**
     * Registers this instance with the group so it counts toward SharedContent's total; this must
     * happen before the group's addFinished.
     */
    public void setShared(SharedContent shared)
    {
        this.shared = shared;
        if (null != shared)
            shared.add(this);
    }
    
    public SharedContent getShared()
    {
        return this.shared;
    }
    
    public boolean doPixels()
    {
        return this.requestPixels;
    }
    
    public boolean doMeta()
    {
        return this.requestMeta;
    }
    
    public void copyPixTo(RenderingContent r)
    {
        // A receiver that did not request pixels gets an empty string, not its previous value.
        r.jsonImg = r.requestPixels ? this.jsonImg : "";
    }
    
    public void copyMetaTo(RenderingContent r)
    {
        // Unlike pixels, a receiver that did not request metadata keeps its own json.
        r.json = r.requestMeta ? this.json : r.json;
    }
    
    public void copyTo(RenderingContent r)
    {
        r.jsonImg = r.requestPixels ? this.jsonImg : "";
        r.json = r.requestMeta ? this.json : r.json;
    }
    
    @Override
    public RenderingContent clone()
    {
        try
        {
            // Shallow copy: gc, tStack, binary and shared still refer to the original's objects;
            // only json is deep-copied through JSONUtil.
            RenderingContent c = (RenderingContent)super.clone();
            if (this.json != null)
                c.json = JSONUtil.clone(this.json);
            return c;
        }
        catch (CloneNotSupportedException cns)
        {
            cns.printStackTrace();
            return null;
        }
    }

    public JSONObject cloneJSON()
    {
        if (this.json == null)
            return null;
        return JSONUtil.clone(this.json);
    }    
    
    public void setRenderPass(RenderPass rp)
    {
        this.rp = rp;
    }
    
    public boolean isRes()
    {
        if (this.rp == RenderPass.ResampleRender || this.rp == RenderPass.Resample)
            return true;
        return false;
    }
    public boolean isRen()
    {
        if (this.rp == RenderPass.ResampleRender)
            return true;
        return false;
    }
    public boolean isRenOnly()
    {
        if (this.rp == RenderPass.Render)
            return true;
        return false;
    }
    
    @Override
    public String toString()
    {
        // Cuts the image string to its first 50 characters for logging.
        String img= (this.jsonImg != null) ? this.jsonImg.substring(0, Math.min(50, this.jsonImg.length())) : null;
        return ("RC" + this.hashCode() + " Img:<" + img + "> Jsn:<" + this.json);
    }
}
