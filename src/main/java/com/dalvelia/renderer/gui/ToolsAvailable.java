/*
 * Availability checker that asks the configuration handler once, via a synchronous queryConfig
 * event, for tools.<name>.available. The value true makes the tool available, and any other value
 * makes it unavailable. When no value comes back, the constructor default stays. The value
 * conditional instead triggers a check on every call: a temporary handler registers for
 * tools.available, sends a toolsAccess event, and keeps the payload of any toolsAvailable event it
 * receives before unregistering.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.ContextMenuInfo;

public class ToolsAvailable implements IButtonAvailableChecker{
	protected static final int queryConfigEvent=EventManager.getEventId("queryConfig");
	/**
	 * Set before the query, so later calls never query again; the method is synchronized, so two
	 * threads cannot both query.
	 */
	protected boolean checked=false;
	protected boolean available=true;
	protected boolean conditional=false;
	protected String name;
	
	public ToolsAvailable(String name,boolean availableDefault){
		this.name=name;
		this.available=availableDefault;
	}
	
	@Override
	public synchronized boolean isAvailable(ContextMenuInfo menInfo) {
		if(!checked){
			checked=true;
			IEvent query=EventManager.getInstance().createEvent(queryConfigEvent);
			query.setPayload("tools."+name+".available");
			query.setDestination(null, "cfg.handler");
			IResultInfo res=query.sendSync();
			String val=(String)res.get("tools."+name+".available");
			if(val!=null){
				// Case-insensitive, so TRUE and true both enable the tool.
				available=val.equalsIgnoreCase("true");
				// conditional is also matched case-insensitively; once set, every call repeats the
				// live check.
				if(!available && val.equalsIgnoreCase("conditional")){
					conditional=true;
				}
			}
		}
		
		if(conditional){
            // Each call builds a fresh handler, so no answer is cached between calls.
            ToolsAvailableHandler han=new ToolsAvailableHandler();
            available=han.isAvailable(name);
            return available;
		}else{
		    return available;
		}
	}
	
	protected static class ToolsAvailableHandler implements IEventHandler{
        protected static final int eventToolsAvailable=EventManager.getEventId("toolsAvailable");
        protected static final int eventToolsAccess=EventManager.getEventId("toolsAccess");
        /**
         * Payload of the last toolsAvailable event; it stays null if none arrives, which counts as
         * unavailable.
         */
        protected String available=null;
        protected IEventHandlerProvider<ToolsAvailableHandler> prov;
        protected EventManager man;
        
        public ToolsAvailableHandler(){
            man=EventManager.getInstance();
            prov=EventManager.createEventHandlerProvider(this);
            man.register(prov, "tools.available");
        }
        
        public boolean isAvailable(String id){
            IEvent access=man.createEvent(eventToolsAccess);
            access.setDestination(prov, null);
            access.sendSync();
            // Unregistering follows the synchronous send, so only events delivered during that
            // call can set available.
            man.unregister(prov);
            if(available==null) return false;
            // A substring test: id counts as available if it occurs anywhere in the payload
            // string.
            return available.contains(id);
        }
        
        @Override
        public void handleEvent(IEvent event, IUndoInfo undo,IResultInfo result) {
            if(event.getEventId()==eventToolsAvailable){
                available=(String)event.getPayload();
            }
        }

        @Override
        public void handleUndoEvent(IEvent event, IUndoInfo undo,IResultInfo result) {
        }
        
        protected IDiscardControl discard=EventManager.createDiscardControl();
        
        @Override
        public IDiscardControl provideAccessControl() {
            return discard;
        }
	}
}
