/*
 * Declares a minimum and a maximum value, both as ints.
 */
package com.dalvelia.dicom;

public interface IHistogram {
	int getMinValue();

	int getMaxValue();
}
