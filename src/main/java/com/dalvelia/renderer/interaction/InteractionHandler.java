package com.dalvelia.renderer.interaction;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

import org.json.JSONObject;

/**
 * Decodes event payloads into start, progress, end and single calls, so subclasses override only
 * the plain methods.
 */
public abstract class InteractionHandler implements IInteractionHandler {

	/**
	 * Stays false until init has run.
	 */
	protected boolean applicable;
	
	//called before the very first event in order
	//to initialize the handler. This can be necessary in cases where the interaction-handler can be applicable or not.
	//in the default case the handler is by default applicable.
	//Not applicable means, that even the interaction in the client is suppressed.
	//called by the default implementation of the init method
	protected boolean initialize() {
		return true;
	}
	
	/**
	 * Must run before isApplicable is asked. The default initialize makes every handler
	 * applicable.
	 */
	public void init() {
		applicable = initialize();
	}
	
	public boolean isApplicable() {
		return applicable;
	}
	
	//only a special event type is handed to this handler, this might be
	//returned by the event itself or registered by a factory.

    public Update handleEvent(IEvent evt, IUndoInfo uInfo, IResultInfo rInfo) {
    	
        // Start and Progress need a JSONObject payload with int xPos and yPos, or getInt throws
        // JSONException. End also accepts any other payload and then passes null.
        if( evt.getDiscardInfo() == EventDiscardInfo.Start )
            return handleStart((JSONObject) evt.getPayload());
        if( evt.getDiscardInfo() == EventDiscardInfo.Progress )
            return handleProgress((JSONObject) evt.getPayload());
        if( evt.getDiscardInfo() == EventDiscardInfo.End )
            return handleEnd(evt.getPayload() instanceof JSONObject ? (JSONObject) evt.getPayload() : null);
        if( evt.getDiscardInfo() == EventDiscardInfo.Single ) {
        	// A Single event whose payload is not a JSONObject goes to handleDirect. By default
        	// that ends in handleSingle(null), which returns None.
        	if( evt.getPayload() instanceof JSONObject )
        		return handleSingle((JSONObject) evt.getPayload(), rInfo);
        	return handleDirect(evt.getPayload(), rInfo);
        }
        // Other discard kinds are ignored.
        return Update.None;
    }

    ////////////////////////////////////////////////////////////////////////////
    //result info representing possible update flags has not yet been defined!!!
    
    protected Update handleSingle(JSONObject obj, IResultInfo rInfo) {
    	return handleSingle(obj);
    }
    
    protected Update handleDirect(Object obj, IResultInfo rInfo) {
    	return handleDirect(obj);
    }
    
    /**
     * The default drops obj entirely.
     */
    protected Update handleDirect(Object obj) {
    	return handleSingle(null);
    }

    ////////////////////////////////////////////////////////////////////////////
    //representation of api helpers encoded in event-payloads
    
    protected Update handleStart(JSONObject obj) {
        return start(obj.getInt("xPos"), obj.getInt("yPos"), obj.optString("payload", null));
    }

    protected Update handleProgress(JSONObject obj) {
        // The position is the start point plus the drag offset. For example xPos 100 with xDrag
        // -15 gives 85, and a missing xDrag counts as 0.
        int xPos = obj.getInt("xPos") + (obj.has("xDrag") ? obj.getInt("xDrag") : 0);
        int yPos = obj.getInt("yPos") + (obj.has("yDrag") ? obj.getInt("yDrag") : 0);
        return progress(xPos, yPos, obj.optString("payload", null));
    }

    protected Update handleEnd(JSONObject obj) {
        return end(obj != null ? obj.optString("payload", null) : null);
    }

    protected Update handleSingle(JSONObject obj) {
        if( obj == null )
            return Update.None;
        // Missing tick counts default to 0. optInt below also gives 0 for a missing position.
        int xTicks = obj.has("xTicks") ? obj.getInt("xTicks") : 0;
        int yTicks = obj.has("yTicks") ? obj.getInt("yTicks") : 0;
        int zTicks = obj.has("zTicks") ? obj.getInt("zTicks") : 0;
        return single(obj.optInt("xPos"), obj.optInt("yPos"), xTicks, yTicks, zTicks);
    }

    ////////////////////////////////////////////////////////////////////////////
    //additional event handler methods including payloads

    public Update start(int xPos, int yPos, String payload) {
        // The payload is dropped here; override the three-argument form to use it.
        return start(xPos, yPos);
    }

    public Update progress(int xPos, int yPos, String payload) {
        return progress(xPos, yPos);
    }

    public Update end(String payload) {
        return end();
    }

    ////////////////////////////////////////////////////////////////////////////
    //general interaction prototype interface which should be overwritten
    //by derived classes in order to provide general handling
    //without having do deal with data-decoding from event.

    public Update start(int xPos, int yPos) {
        // No update by default; subclasses override only the phases they handle.
        return Update.None;
    }

    public Update progress(int xPos, int yPos) {
        return Update.None;
    }

    public Update end() {
        return Update.None;
    }

    public Update single(int xPos, int yPos, int xTicks, int yTicks, int zTicks) {
        return Update.None;
    }

}
