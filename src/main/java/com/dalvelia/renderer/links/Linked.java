/*
 * Keeps event names mapped to an int array, plus one separate int array with its own name list.
 * Each name added in one addEvents call shares the same array, and getLinks prefers an event
 * array, falling back to the separate array when no events are registered.
 */
package com.dalvelia.renderer.links;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Linked {

	protected Map<String,int[]> lEvents=new HashMap();
	protected int[] lTrafos=null;
	protected String lTraNms[]=null;
	
	public void addEvents(int[] ds,String[] events) {
		if(events==null) return;
		for(int i=0; i<events.length;i++) {
			// Every name gets the same array reference, and a repeated name replaces the array
			// stored earlier.
			lEvents.put(events[i],ds);
		}
	}
	
	public void addTrafos(int[] ds,String[] trafos) {
		if(trafos==null) return;
		// A null name array leaves both fields unchanged; otherwise the previous pair is replaced
		// as a whole.
		lTrafos=ds; lTraNms=trafos;
	}		
	
	public void setDefaultTrafos(String[] trafos) {
		lTraNms=trafos;
	}
	
	public Iterator<Map.Entry<String,int[]>> iterator() {return lEvents.entrySet().iterator();}
	public int[] getLinkedTrafosDS() {return lTrafos;}
	public String[] getLinkedTrafosNm() {return lTraNms;}
	/**
	 * With several events, which array comes back depends on HashMap iteration order; with none,
	 * lTrafos is returned and may be null.
	 */
	public int[] getLinks() {return lEvents.isEmpty()? lTrafos : lEvents.values().iterator().next();}

	public String toString() {
		StringBuilder buf=new StringBuilder();
		Iterator<Map.Entry<String,int[]>> itr=lEvents.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String,int[]> e=itr.next();
			buf.append(e.getKey());
			buf.append(" -> ");
			for(int i=0; i<e.getValue().length;i++) {
				buf.append(e.getValue()[i]+" ");
			}
			buf.append("\n");
		}
		return buf.toString();
	}
}
