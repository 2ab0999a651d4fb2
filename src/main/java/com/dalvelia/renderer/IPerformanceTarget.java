package com.dalvelia.renderer;

public interface IPerformanceTarget
{
	public void addTimestamp(String name, long ts);
	/** Add a value with its unit.
	 */
	public void addTimestamp(String name, double value, String unit);
	/**
	 * Returns the value stored under name.
	 */
	public long getValue(String name);
}
