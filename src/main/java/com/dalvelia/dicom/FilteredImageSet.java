package com.dalvelia.dicom;

/**
 * The instances of an image set after the hanging protocol's filters; the renderer only passes it on.
 */
public class FilteredImageSet {
}
