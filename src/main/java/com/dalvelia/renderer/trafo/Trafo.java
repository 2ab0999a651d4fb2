/*
 * Base trafo holding an id and one ticket counter that reset increments and that is reported as
 * both the validate and the pixel ticket; the local ticket stays 0.
 */
package com.dalvelia.renderer.trafo;

import com.dalvelia.utils.IntHashtable;

public abstract class Trafo implements ITrafo
{
	protected int ticket = 0;
	protected String id;
	
	public Trafo(String id)
	{
		this.id = id;
	}
	
	@Override
	public String getId()
	{
		return id;
	}
	
	@Override
	public int getValidateTicket()
	{
		return ticket;
	}

	@Override
	public int getPixelTicket()
	{
		return ticket;
	}

	@Override
	public int getLocalTicket()
	{
		return 0;
	}

	/**
	 * Ignores the table and falls back to a field-by-field Object copy, so the clone starts with
	 * the same id and ticket.
	 */
	@Override
	public ITrafo clone(IntHashtable<int[]> dsDims) throws CloneNotSupportedException
	{
		return clone();
	}

	@Override
	public ITrafo clone() throws CloneNotSupportedException
	{
		return (ITrafo)super.clone();
	}

	@Override
	public void finish()
	{
		//override
	}

	@Override
	public void reset(boolean resetLinks)
	{
		++ticket;
	}

}
