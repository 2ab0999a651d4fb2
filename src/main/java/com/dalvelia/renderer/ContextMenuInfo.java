/*
 * Carries the renderers, image set container, instance lists and display set that a context menu
 * works on, stored as passed to the constructor and returned unchanged by the getters.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ImageSetContainer;

import java.util.List;

import org.dcm4che2.data.DicomObject;

public class ContextMenuInfo 
{
	protected ImageSetContainer imgSetCont;
	protected List<? extends IRenderer> renderer;
	/**
	 * Kept as the caller's own nested lists with no copy, so later changes to them show through
	 * getInstances.
	 */
	protected List<List<IInstance>> instances;
	protected DicomObject displaySet;
	
	public ContextMenuInfo(List<? extends IRenderer> renderer, ImageSetContainer imgSetCont, List<List<IInstance>> instances, DicomObject displaySet)
	{
		this.renderer = renderer;
		this.imgSetCont = imgSetCont;
		this.instances = instances;
		this.displaySet = displaySet;
	}
	
	public List<? extends IRenderer> getRenderer()
	{
		return renderer;
	}
	
	public ImageSetContainer getImageSetContainer()
	{
		return imgSetCont;
	}
	
	public List<List<IInstance>> getInstances()
	{
		return instances;
	}
	
	public DicomObject getDisplaySet()
	{
		return displaySet;
	}
}
