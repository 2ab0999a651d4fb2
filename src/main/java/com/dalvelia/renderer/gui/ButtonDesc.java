/*
 * Holds one toolbar button's sort order, action name, icon, tooltip and cursor, plus two optional
 * hooks. A missing availability checker means the button is always available, and a missing
 * property listener yields null instead of listener JSON.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.icons.IIconsCache;
import com.dalvelia.renderer.ContextMenuInfo;

import org.json.JSONObject;

public class ButtonDesc {
	/**
	 * Extension point id under which button descriptions are contributed.
	 */
	public static final String ExtPt="com.dalvelia.renderer.ButtonDescProvider";
	protected int order;
	protected String action;
	protected String icon;
	protected String tooltip;
	protected String cursor;
	protected IButtonAvailableChecker available;
	protected IButtonPropertyListener pl;
	
	public ButtonDesc(int order,String action,String icon,String tooltip,String cursor,IButtonAvailableChecker available,IButtonPropertyListener pl){
		this.order=order;
		this.action=action;
		this.icon=icon;
		this.tooltip=tooltip;
		this.cursor=cursor;
		this.available=available;
		this.pl=pl;
	}
	
	public int getOrder(){
		return order;
	}
	
	public String getAction(){
		return action;
	}
	
	public String getIcon(){
		return icon;
	}
	
	public String getTooltip(){
		return tooltip;
	}
	
	public String getCursor(){
		return cursor;
	}
	
	public boolean isAvailable(ContextMenuInfo menInfo){
		if(available==null) return true;
		return available.isAvailable(menInfo);
	}
	
	public JSONObject getPropertyListener(IIconsCache iconsCache){
		if(pl==null) return null;
		return pl.create(iconsCache);
	}
}
