/*
 * Singleton registry of button descriptions, filled once at construction from extension
 * contributions through ButtonDescOSGIHandler. Descriptions are grouped by renderer type and then
 * by section, and also indexed by action name. createButtons and createButton drop descriptions
 * listed as excluded by the current hanging protocol and those whose availability check fails.
 * They register the remaining ones with the interaction handler manager and return the JSON it
 * produces.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.config.ConfigAccess;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.InteractionHandlerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che2.data.DicomObject;
import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonDescFactory{
	protected static final ButtonDescFactory instance=new ButtonDescFactory();
	
	public static ButtonDescFactory getInstance(){
		return instance;
	}
	
	/**
	 * Renderer type to section to descriptions; the handler keeps each list in ascending order.
	 */
	protected Map<String,Map<String,List<ButtonDesc>>> descs;
	/**
	 * Action name to description; when two contributions share an action, the later one is stored.
	 */
	protected Map<String,ButtonDesc> lookup;
	
	protected ButtonDescFactory(){
		descs=new HashMap<String,Map<String,List<ButtonDesc>>>();
		lookup=new HashMap<String,ButtonDesc>();
		// With the configured class DIAG, contributions marked notMPG are dropped.
		boolean filterNotMPG="DIAG".equals(ConfigAccess.getConfig().getString("class"));
		OSGIFactory.handleExtensions(ButtonDesc.ExtPt, new ButtonDescOSGIHandler(descs,lookup,filterNotMPG));
	}
	
	public JSONArray createButtons(InteractionHandlerManager ihMan,ContextMenuInfo menInfo,IDownstream ren,String renType,String secType,String sessionId){
		JSONArray btns=new JSONArray();
		Map<String,List<ButtonDesc>> sections=descs.get(renType);
		// An unknown renderer type or section gives an empty array, not null.
		if(sections==null) return btns;
		List<ButtonDesc> section=sections.get(secType);
		if(section==null) return btns;
		
		Set<String> toolExcludes=getExclude(menInfo);
		
		for(int i=0;i<section.size();i++){
			ButtonDesc desc=section.get(i);
			if(toolExcludes.contains(desc.getAction())) continue;
			if(!desc.isAvailable(menInfo)) continue;
			// Putting at the current length appends, so buttons keep the section's order.
			btns.put(btns.length(),ihMan.registerButton(ren, sessionId, desc.getAction(), desc.getIcon(), desc.getTooltip(),desc.getCursor(),desc.getPropertyListener(ihMan.getIconsCache()) ));
		}
		return btns;
	}
	
	public JSONObject createButton(InteractionHandlerManager ihMan,ContextMenuInfo menInfo,IDownstream ren,String action,String sessionId){
		ButtonDesc desc = lookup.get(action);
		// Null when the action is unknown, excluded or unavailable.
		if(desc==null) return null;
		
		Set<String> toolExcludes=getExclude(menInfo);
		if(toolExcludes.contains(desc.getAction())) return null;
		if(!desc.isAvailable(menInfo)) return null;
		
		return ihMan.registerButton(ren, sessionId, desc.getAction(), desc.getIcon(), desc.getTooltip(),desc.getCursor(),desc.getPropertyListener(ihMan.getIconsCache()));
	}
	
	// tools excluded by the hanging protocol's private tag
	private Set<String> getExclude(ContextMenuInfo menInfo){
        ImageSetContainer imgSetCont=menInfo.getImageSetContainer();
        DicomObject hp=imgSetCont.getHangingProtocol();
        // Reads the multi-valued private element from the hanging protocol; an absent element
        // leaves the set empty.
        String[] excl=hp.getStrings(hp.resolveTag(0x00950013, "DALVELIA-HANGING"));
  		Set<String> toolExcludes=Collections.emptySet();
  		if(excl!=null){
  			toolExcludes=new HashSet<String>(Arrays.asList(excl));
  		}
  		return toolExcludes;
	}
}
