/*
 * Returns a histogram for the given instance; IInstance gives access to it through
 * getPixelContainer.
 */
package com.dalvelia.dicom;

public interface IPixelContainer {
	IHistogram getHistogram(IInstance instance);
}
