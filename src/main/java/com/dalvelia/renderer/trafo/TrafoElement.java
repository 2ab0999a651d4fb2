/*
 * One stack entry pairing a trafo with its Init or Runtime role, an accumulated matrix and a
 * ticket.
 */
package com.dalvelia.renderer.trafo;

import com.dalvelia.utils.IntHashtable;

import javax.vecmath.Matrix4d;

public class TrafoElement implements Cloneable
{
	public static enum Type {Init, Runtime}

	/**
	 * -2 marks no computed state; reset and clone both return to it.
	 */
	public int ticket = -2;
	public Matrix4d accu;
	public ITrafo trafo;
	public Type type;
	
	public TrafoElement(ITrafo trafo, Type type)
	{
		this.trafo = trafo;
		this.type = type;
	}
	
	/**
	 * Clones the trafo through its own clone but drops accu, so the copy recomputes it.
	 */
	public TrafoElement clone(IntHashtable<int[]> dsDims) throws CloneNotSupportedException
	{
		TrafoElement c = (TrafoElement)super.clone();
		c.ticket = -2;
		c.trafo = trafo.clone(dsDims);
		c.accu = null;
		return c;
	}
	
	public void reset(boolean resetLinks)
	{
		trafo.reset(resetLinks);
		ticket = -2;
	}
	
	public void finish()
	{
		trafo.finish();
	}
	
	@Override
	public String toString()
	{
		return "(" + type + ") t= " + ticket + " [ v= " + trafo.getValidateTicket() + ", p= " + trafo.getPixelTicket() + " ] " + trafo.toString();
	}
}
