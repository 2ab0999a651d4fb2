package com.dalvelia.renderer.trafo;

/**
 * By default, TrafoFactory picks InPlane only for mod "SM".
 */
public enum TrafoGeometry
{
	InPlane, 		//2D, from pixel to patient, no registration
	Planar, 		//2D, from pixel to patient
	Sectional,		//2D, from pixel to patient, cutting through volume
	Volumetric		//3D, from voxel to patient
}
