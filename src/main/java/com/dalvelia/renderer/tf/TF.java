/*
 * Reads and writes fields of a preset held as a JSON object, keeping no state of its own. A preset
 * carries "ver", "id", a "descr" object, a "Filter" array and a "params" object; params holds
 * rendering and LUT fields plus nested "TF", "Scope" and "Normalize" objects. Readers built on get
 * calls throw JSONException when a key is absent, while the opt-based ones return null or 0.
 * Setters go through create helpers that reuse an existing nested object or insert an empty one,
 * so writing into a bare preset builds the nesting on demand.
 */
package com.dalvelia.renderer.tf;

import org.json.JSONArray;
import org.json.JSONObject;

public class TF
{
	public static final String LutMode_VOILUT = "VOILUT";
	public static final String LutMode_PaletteLUT = "PaletteLUT";

	/**
	 * A preset without "ver" counts as version 1; setVersion always writes 2.
	 */
	public static int getVersion(JSONObject preset)
	{
		if (!preset.has("ver"))
			return 1;
		return preset.getInt("ver");
	}
	
	/**
	 * Returns null instead of throwing when "id" is absent.
	 */
	public static String getId(JSONObject preset)
	{
		return preset.has("id") ? preset.getString("id") : null; 
	}
	
	/**
	 * Reading goes through createDescr, so a preset without "descr" gains an empty one even on
	 * this read; a missing "ContentLabel" then throws JSONException.
	 */
	public static String getContentLabel(JSONObject preset)
	{
		return createDescr(preset).getString("ContentLabel");
	}
	
	public static String getContentDescr(JSONObject preset)
	{
		return createDescr(preset).getString("ContentDescription");
	}
	
	public static JSONArray getFilter(JSONObject preset)
	{
		return preset.getJSONArray("Filter");
	}
	
	/**
	 * Throws when "params" is absent; use createParams to get or insert it.
	 */
	public static JSONObject getParams(JSONObject preset)
	{
		return preset.getJSONObject("params");
	}
	
	/**
	 * Policy is stored inside the Scope object, not directly in params.
	 */
	public static String getPolicy(JSONObject params)
	{
		JSONObject scope = getScope(params);
		return scope.getString("Policy");
	}
	
	public static String getRenderingMode(JSONObject params)
	{
		// These opt readers return null when the key is missing instead of throwing.
		return params.optString("RenderingMode", null);
	}
	
	public static String getFiltering(JSONObject params)
	{
		return params.optString("Filtering", null);
	}
	
	public static String getSpecialLutMode(JSONObject params)
	{
		return params.optString("LutMode", null);
	}
	
	public static String getLutId(JSONObject params)
	{
		return params.optString("LutId", null);
	}
	
	/**
	 * LutIdx defaults to 0 when absent.
	 */
	public static int getLutIdx(JSONObject params)
	{
		return params.optInt("LutIdx", 0);
	}
	
	/**
	 * Every public reader of the nested TF object goes through here, so all of them throw if
	 * params has no "TF".
	 */
	private static JSONObject getTF(JSONObject params)
	{
		return params.getJSONObject("TF");
	}
	
	public static JSONArray getAlphas(JSONObject params)
	{
		return getTF(params).getJSONArray("Alpha");
	}
	
	public static JSONArray getColors(JSONObject params)
	{
		return getTF(params).getJSONArray("Color");
	}
	
	/**
	 * Invert is optional within TF and reads as false when absent, but the TF object itself must
	 * exist.
	 */
	public static boolean getInvert(JSONObject params)
	{
		JSONObject tf = getTF(params);
		if (!tf.has("Invert"))
			return false;
		return tf.getBoolean("Invert");
	}
	
	public static String getAlphaInterpolation(JSONObject params)
	{
		return getTF(params).getString("Alpha Interpolation");
	}
	
	public static String getColorInterpolation(JSONObject params)
	{
		return getTF(params).getString("Color Interpolation");
	}
	
	public static JSONObject getScope(JSONObject params)
	{
		return params.getJSONObject("Scope");
	}
	
	public static int getRange(JSONObject params)
	{
		return getScope(params).getInt("Range");
	}
	
	/**
	 * Both MinValue and MaxValue must be present; a Scope with only MinValue 5 still yields {0,
	 * 1}. Scope itself must exist.
	 */
	public static double[] getMinMaxLogicalValues(JSONObject params)
	{
		double[] ret = { 0, 1 };
		JSONObject scope = getScope(params);
		if (scope.has("MinValue") && scope.has("MaxValue"))
		{
			ret[0] = scope.getDouble("MinValue");
			ret[1] = scope.getDouble("MaxValue");
		}
		return ret;
	}
	
	public static int getLogical(JSONObject params)
	{
		return getScope(params).getInt("Logical");
	}
	
	public static double getIntercept(JSONObject params)
	{
		return getScope(params).getDouble("Intercept");
	}
	
	public static double getSlope(JSONObject params)
	{
		return getScope(params).getDouble("Slope");
	}
	
	public static JSONObject getNormalize(JSONObject params)
	{
		return params.getJSONObject("Normalize");
	}
	
	/**
	 * These checks look inside TF, so they still need the TF object to be present.
	 */
	public static boolean hasAlphaInterpolation(JSONObject params)
	{
		JSONObject tf = getTF(params);
		return tf.has("Alpha Interpolation");		
	}
	
	public static boolean hasColorInterpolation(JSONObject params)
	{
		JSONObject tf = getTF(params);
		return tf.has("Color Interpolation");		
	}
	
	private static boolean hasScope(JSONObject params)
	{
		return params.has("Scope");
	}

	/**
	 * True only when params has a Scope and that Scope has Range; use it as a guard before
	 * getRange or getScope.
	 */
	public static boolean hasInfo(JSONObject params)
	{
		if (!hasScope(params))
			return false;
		
		return getScope(params).has("Range");
	}
	
	public static boolean hasFilter(JSONObject preset)
	{
		return preset.has("Filter");
	}

	/**
	 * Overwrites any existing version with 2.
	 */
	public static void setVersion(JSONObject preset)
	{
		preset.put("ver", 2);
	}
	
	public static void setId(JSONObject preset, String id)
	{
		preset.put("id", id);
	}
	
	/**
	 * Shared create pattern: an existing nested object is returned so later puts write into the
	 * preset; otherwise an empty one is inserted first.
	 */
	private static JSONObject createDescr(JSONObject preset)
	{
		if (preset.has("descr"))
			return preset.getJSONObject("descr");
		
		JSONObject o = new JSONObject();
		preset.put("descr", o);
		return o;
	}
	
	public static void setContentLabel(JSONObject preset, String cl)
	{
		createDescr(preset).put("ContentLabel", cl);
	}
	
	public static void setContentDescr(JSONObject preset, String cd)
	{
		createDescr(preset).put("ContentDescription", cd);
	}
	
	public static void setFilter(JSONObject preset, JSONArray filters)
	{
		preset.put("Filter", filters);
	}

	/**
	 * Counterpart of getParams that inserts an empty params object instead of throwing.
	 */
	public static JSONObject createParams(JSONObject preset)
	{
		if (preset.has("params"))
			return preset.getJSONObject("params");
		
		JSONObject o = new JSONObject();
		preset.put("params", o);
		return o;
	}
	
	/**
	 * Replaces the whole params object, dropping any earlier nested TF, Scope or Normalize.
	 */
	public static void setParams(JSONObject preset, JSONObject params)
	{
		preset.put("params", params);
	}
	
	public static void setRenderingMode(JSONObject params, String mode)
	{
		params.put("RenderingMode", mode);
	}
	
	public static void setSpecialLutMode(JSONObject params, String lutMode)
	{
		params.put("LutMode", lutMode);
	}
	
	public static void setLutId(JSONObject params, String lutId)
	{
		params.put("LutId", lutId);
	}
	
	public static void setLutIdx(JSONObject params, int lutIndex)
	{
		params.put("LutIdx", lutIndex);
	}
	
	private static JSONObject createTF(JSONObject params)
	{
		if (params.has("TF"))
			return params.getJSONObject("TF");
	
		JSONObject o = new JSONObject();
		params.put("TF", o);
		return o;
	}
	
	public static void setAlphas(JSONObject params, JSONArray alphas)
	{
		JSONObject tf = createTF(params);
		tf.put("Alpha", alphas);
	}
	
	public static void setColors(JSONObject params, JSONArray colors)
	{
		JSONObject tf = createTF(params);
		tf.put("Color", colors);
	}
	
	public static void setInvert(JSONObject params, boolean invert)
	{
		JSONObject tf = createTF(params);
		tf.put("Invert", invert);
	}
	
	public static void setAlphaInterpolation(JSONObject params, String mode)
	{
		JSONObject tf = createTF(params);
		tf.put("Alpha Interpolation", mode);
	}
	
	public static void setColorInterpolation(JSONObject params, String mode)
	{
		JSONObject tf = createTF(params);
		tf.put("Color Interpolation", mode);
	}
	private static JSONObject createScope(JSONObject params)
	{
		if (params.has("Scope"))
			return params.getJSONObject("Scope");

		JSONObject o = new JSONObject();
		params.put("Scope", o);
		return o;
	}

	public static void setPolicy(JSONObject params, String policy)
	{
		createScope(params).put("Policy", policy);
	}
	
	public static void setRange(JSONObject params, int range)
	{
		createScope(params).put("Range", range);
	}
	
	/**
	 * Writes both keys, which is what getMinMaxLogicalValues requires before it returns stored
	 * values.
	 */
	public static void setMinMaxLogicalValues(JSONObject params, double min, double max)
	{
		JSONObject scope = createScope(params);
		scope.put("MinValue", min);
		scope.put("MaxValue", max);
	}
	
	/**
	 * Overwrites only Range, Intercept and Slope; Policy, MinValue and MaxValue in the same Scope
	 * stay as they were.
	 */
	public static void setScope(JSONObject params, int range, double intercept, double slope)
	{
		JSONObject scope = createScope(params);
		scope.put("Range", 		range);
		scope.put("Intercept", 	intercept);
		scope.put("Slope", 		slope);
	}

	/**
	 * Copies only keys present in info: info {"Range": 4096} updates Range and leaves Intercept
	 * and Slope untouched.
	 */
	public static void setScope(JSONObject params, JSONObject info)
	{
		JSONObject scope = createScope(params);
		if (info.has("Range"))
			scope.put("Range", 		info.getInt("Range"));
		if (info.has("Intercept"))
			scope.put("Intercept", 	info.getDouble("Intercept"));
		if (info.has("Slope"))
			scope.put("Slope", 		info.getDouble("Slope"));
	}
	
	private static JSONObject createNormalize(JSONObject params)
	{
		if (params.has("Normalize"))
			return params.getJSONObject("Normalize");
	
		JSONObject o = new JSONObject();
		params.put("Normalize", o);
		return o;
	}
	
	/**
	 * Stored under the short keys "f" and "t"; getNormalize returns the object holding them.
	 */
	public static void setNormalize(JSONObject params, double from, double to)
	{
		JSONObject norm = createNormalize(params);
		norm.put("f", from);
		norm.put("t", to);
	}
	
	/**
	 * The context names a nested object in params, created on first use: calling with ("X","a",1)
	 * then ("X","b",2) leaves params.X as {a:1, b:2}. An existing context key that is not an
	 * object makes getJSONObject throw.
	 */
	public static void setCustomParam(JSONObject params, String context, String name, Object val)
	{
		JSONObject cus= null;
		if (params.has(context))
			cus = params.getJSONObject(context);
		else
		{
			cus = new JSONObject();
			params.put(context, cus);
		}
		cus.put(name, val);
	}
	
	/**
	 * Unlike the setters, this requires TF to exist; removing an absent key has no effect.
	 */
	public static void removeAlphaInterpolation(JSONObject params)
	{
		JSONObject tf = getTF(params);
		tf.remove("Alpha Interpolation");		
	}
	
	public static void removeColorInterpolation(JSONObject params)
	{
		JSONObject tf = getTF(params);
		tf.remove("Color Interpolation");		
	}
}
