/*
 * Turns each contributed extension element into a ButtonDesc and files it into the shared maps
 * passed in by the factory. One description is added to the section list of every renderer child
 * it names, keeping each list sorted by order, and is also indexed by action. Nothing is returned
 * to the extension framework and no key is given; the maps are the only output.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonDescOSGIHandler implements IOSGIHandler<String,List<ButtonDesc>>{
	protected Map<String,Map<String,List<ButtonDesc>>> descs;
	protected Map<String,ButtonDesc> lookup;
	protected boolean filterNotMPG;
	
	public ButtonDescOSGIHandler(Map<String,Map<String,List<ButtonDesc>>> descs,Map<String,ButtonDesc> lookup,boolean filterNotMPG){
		this.descs=descs;
		this.lookup=lookup;
		this.filterNotMPG=filterNotMPG;
	}
	
	@Override
	public List<ButtonDesc> createRuntime(OSGIAccess access) {
		String action=access.getAttribute("action");
		String section=access.getAttribute("section");
		// order must be present and numeric, or parseInt throws NumberFormatException.
		int order=Integer.parseInt(access.getAttribute("order"));
		String icon=access.getAttribute("icon");
		String tooltip=access.getAttribute("tooltip");
		String cursor=access.getAttribute("cursor");
		IButtonAvailableChecker av=access.getAttribute("available")!=null?(IButtonAvailableChecker)access.createExecutable("available"):null;
		IButtonPropertyListener pl=access.getAttribute("proplistener")!=null?(IButtonPropertyListener)access.createExecutable("proplistener"):null;
		
		// When filtering is on, an entry with notMPG set to true is stored neither in the sections
		// nor in the lookup.
		if(filterNotMPG){
			String notMPG=access.getAttribute("notMPG");
			if("true".equals(notMPG)) return null;
		}
		
		ButtonDesc desc=new ButtonDesc(order, action, icon, tooltip, cursor,av,pl);
		
		OSGIAccess[] params=access.getChildren("renderer");
		for(int i=0;i<params.length;i++){
			String renType=params[i].getAttribute("id");
			Map<String,List<ButtonDesc>> sections=descs.get(renType);
			if(sections==null) descs.put(renType, sections=new HashMap<String,List<ButtonDesc>>());
			List<ButtonDesc> sec=sections.get(section);
			if(sec==null) sections.put(section, sec=new ArrayList<ButtonDesc>());
			// The same description object is shared by all renderer types listed.
			sortedAdd(sec, desc);
		}
		lookup.put(desc.action,desc);
		
		return null;
	}
	
	@Override
	public String getKey(OSGIAccess access) {
		return null;
	}
	
	protected void sortedAdd(List<ButtonDesc> list,ButtonDesc add){
		int pos=0;
		// Stops at the first entry whose order is not smaller, so a new entry goes before existing
		// ones with equal order: adding 3 to [1,3,5] stops at index 1 and gives [1,3(new),3,5].
		while(pos<list.size() && list.get(pos).getOrder()<add.getOrder()){
			pos++;
		}
		if(pos<list.size()){
			list.add(pos, add);
		}else{
			list.add(add);
		}
	}
}
