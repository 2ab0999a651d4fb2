/*
 * Base constructor that stores the id given by setId for subclasses.
 */
package com.dalvelia.renderer.trafo;

public abstract class TrafoConstr implements ITrafoConstr
{
	protected String id;
	
	@Override
	public void setId(String id)
	{
		this.id = id;
	}
}
