/*
 * Receives an id and creates a trafo instance for each stack built.
 */
package com.dalvelia.renderer.trafo;

public interface ITrafoConstr
{
	void setId(String id);
	ITrafo createTrafoView();
}
