/*
 * Builds the transform part of a renderer's JSON reply. writeResponse stores the renderer id,
 * optional UI info and two 16-element row-major 4x4 matrices: data-to-display from the TrafoState,
 * and the caller's local transform. It falls back to identity matrices when the state is missing
 * or reading it throws.
 */
package com.dalvelia.renderer;

import com.dalvelia.renderer.trafo.TrafoState;

import javax.vecmath.Matrix4d;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collection of some useful JSON functionality. 
 */
public class JSONResponse
{
    public static void writeResponse(JSONObject info, TrafoState tState, Matrix4d localTrafo, String rendererId,
                                     JSONObject uiInfo)
    {
        JSONArray da2diJSON = new JSONArray();
        JSONArray di2loJSON = new JSONArray();
        info.put("renId", rendererId);
        info.put("da2di", da2diJSON);
        info.put("di2lo", di2loJSON);
        
        if (uiInfo != null)
            info.put("uiInfo", uiInfo);
        
        // With no transform state, both arrays become identity and scale2fit is left out;
        // returning here avoids the getScaleToFit call below.
        if (tState == null)
        {
            convertMatrixToJSON(null, da2diJSON);
            convertMatrixToJSON(null, di2loJSON);
            return;
        }
        
        try
        {
            Matrix4d da2di = tState.getDataToDisplay();
            convertMatrixToJSON(da2di, da2diJSON);
            convertMatrixToJSON(localTrafo, di2loJSON);
        }
        catch (Throwable th)
        {
            convertMatrixToJSON(null, da2diJSON);
            convertMatrixToJSON(null, di2loJSON);
        }
        // Runs after the catch as well, so a TrafoState whose matrix read failed still contributes
        // its scale-to-fit value.
        info.put("scale2fit", tState.getScaleToFit());

    }
    
    /**
     * Appends the 16 entries row by row, so index 4*row+col holds element (row,col); a null matrix
     * writes the identity. Entries are added after anything already in j.
     */
    public static void convertMatrixToJSON(Matrix4d m, JSONArray j)
    {
        if (m == null)
        {
            m = new Matrix4d();
            m.setIdentity();
        }
        
        j.put(m.m00).put(m.m01).put(m.m02).put(m.m03);
        j.put(m.m10).put(m.m11).put(m.m12).put(m.m13);
        j.put(m.m20).put(m.m21).put(m.m22).put(m.m23);
        j.put(m.m30).put(m.m31).put(m.m32).put(m.m33);
    }
    
    /**
     * Same layout as convertMatrixToJSON(null, ...), but with integer entries instead of doubles.
     */
    public static JSONArray createIdentityMatrix()
    {
        JSONArray j = new JSONArray();
        j.put(1).put(0).put(0).put(0);
        j.put(0).put(1).put(0).put(0);
        j.put(0).put(0).put(1).put(0);
        j.put(0).put(0).put(0).put(1);
        return j;
    }

}
