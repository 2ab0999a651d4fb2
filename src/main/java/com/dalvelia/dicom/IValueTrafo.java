/*
 * Declares value offsets, ranges and logical bounds, conversions from one double value to another,
 * and a key.
 */
package com.dalvelia.dicom;

public interface IValueTrafo {
	int getSignedOffset();

	boolean hasSignedOffset();

	int getSafeValueRange();

	int getOptimizedValueOffset();

	int getOptimizedValueRange();

	int getMinLogical();

	int getMaxLogical();

	double st2da(double value);

	double st2re(double value);

	double re2st(double value);

	double lo2st(double value);

	String createKey();
}
