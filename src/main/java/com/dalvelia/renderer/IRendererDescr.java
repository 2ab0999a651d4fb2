/*
 * A renderer constructor that also names its inputs, output and method.
 */
package com.dalvelia.renderer;

public interface IRendererDescr extends IRendererConstr
{
	public String getIn();
	public String[] getIns();
	public String getOut();
	public String getMethod();
}
