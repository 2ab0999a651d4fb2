/*
 * Builds TrafoStack instances from named trafo constructors held by one shared instance. The
 * constructor map is filled from the ITrafo.ExtPt extension point through TrafoOSGIHandler, keyed
 * by each extension's full id. Each builder resolves a list of names against the mod string,
 * creates a trafo view for each, and wraps them with the patient-space and local-space trafos and
 * a geometry. When a registration trafo is given, the default builders return a fused stack
 * instead.
 */
package com.dalvelia.renderer.trafo;

import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.registration.RegistrationTrafo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrafoFactory
{
	protected static final TrafoFactory instance = new TrafoFactory();
	
	public static TrafoFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * Keys keep any bracketed suffix from the extension id, which lets resolve find variants
	 * registered for a specific mod.
	 */
	protected Map<String, ITrafoConstr> trafos = OSGIFactory.createExtensionsMap(ITrafo.ExtPt, new TrafoOSGIHandler());
	
	private TrafoFactory()
	{
		
	}
	
	public TrafoStack createCustomTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, String[] runtimeTrafos, TrafoGeometry geo, String mod)
	{
		// The mod is wrapped in brackets to form the suffix resolve appends; a null mod becomes
		// "[null]".
		mod = "[" + mod + "]";
		List<ITrafo> runtimeTrafoViews = new ArrayList<>();
		// The view list keeps the order of the name array.
		for (int i = 0; i < runtimeTrafos.length; ++i)
			runtimeTrafoViews.add(resolve(runtimeTrafos[i], mod).createTrafoView());
		return new TrafoStack(patTrafo, locTrafo, runtimeTrafoViews, geo);
	}

	public TrafoStack createProjectionTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, String[] runtimeTrafos, TrafoGeometry geo, String mod, IPickingSource pickingSrc)
	{
		mod = "[" + mod + "]";
		List<ITrafo> runtimeTrafoViews = new ArrayList<>();
		for (int i = 0; i < runtimeTrafos.length; ++i)
			runtimeTrafoViews.add(resolve(runtimeTrafos[i], mod).createTrafoView());
		return new TrafoStackProjection(patTrafo, locTrafo, runtimeTrafoViews, geo, pickingSrc);
	}
	
	/**
	 * Prefers a mod-specific constructor: with tra "img.zoom" and mod "[CT]" it looks up
	 * "img.zoom[CT]" first, then falls back to "img.zoom".
	 */
	private ITrafoConstr resolve(String tra, String mod)
	{
		ITrafoConstr constr = trafos.get(tra + mod);
		if (constr != null)
			return constr;
		else
			return trafos.get(tra);
	}

	/**
	 * The registration trafo is the only runtime entry and also supplies the geometry.
	 */
	public TrafoStack createFusedTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, RegistrationTrafo regTrafo)
	{
		List<ITrafo> runtimeTrafoViews = new ArrayList<>();
		runtimeTrafoViews.add(regTrafo);
		return new TrafoStack(patTrafo, locTrafo, runtimeTrafoViews, regTrafo.getGeometry());
	}
	
	public TrafoStack createDefaultImageTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, String mod)
	{
		// Only mod "SM" gets InPlane; any other value, including null, gets Planar.
		TrafoGeometry geo = "SM".equals(mod) ? TrafoGeometry.InPlane : TrafoGeometry.Planar;
		
		return createCustomTrafo(patTrafo, locTrafo, 
				new String[]{"img.orientation", "img.rescale", "img.scaletofit", "img.center", "img.rot", "img.trans", "img.zoom"}, geo, mod);
	}
	
	public TrafoStack createDefaultVolumeTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, String mod, IPickingSource posTrace)
	{
		// Volume stacks reuse the image translation and zoom names and end with "vol.proj", built
		// as a TrafoStackProjection that carries the picking source.
		return createProjectionTrafo(patTrafo, locTrafo, 
				new String[]{"vol.orientation", "vol.rescale", "vol.scaletofit", "vol.center", "vol.rot", "img.trans", "img.zoom", "vol.proj"}, TrafoGeometry.Volumetric, mod, posTrace);
	}
	
	public TrafoStack createDefaultMPRTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, String mod)
	{
		return createCustomTrafo(patTrafo, locTrafo, 
				new String[]{"vol.orientation", "vol.rescale", "vol.mpr.scaletofit", "vol.center", "vol.mpr.rot", "vol.mpr.align", "img.trans", "img.zoom", "vol.mpr.trans"}, TrafoGeometry.Sectional, mod);
	}

	public TrafoStack createDefaultImageTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, RegistrationTrafo regTrafo, String mod)
	{
		// A non-null registration trafo overrides the mod-based defaults entirely.
		if (regTrafo != null)
			return createFusedTrafo(patTrafo, locTrafo, regTrafo);
		else
			return createDefaultImageTrafo(patTrafo, locTrafo, mod);
	}
	
	public TrafoStack createDefaultMPRTrafo(PatientSpaceTrafo patTrafo, LocalSpaceTrafo locTrafo, RegistrationTrafo regTrafo, String mod)
	{
		if (regTrafo != null)
			return createFusedTrafo(patTrafo, locTrafo, regTrafo);
		else
			return createDefaultMPRTrafo(patTrafo, locTrafo, mod);
	}
	
	
}
