/*
 * Supplies a single instance or a list of instances.
 */
package com.dalvelia.renderer;

import com.dalvelia.dicom.IInstance;

import java.util.List;

public interface IInstanceProvider 
{
	public IInstance getInstance();
	public List<IInstance> getInstances();
}
