/*
 * Deep-copies a JSON object by printing it to text and parsing the text back.
 */
package com.dalvelia.thirdparty.json;

import org.json.JSONObject;

public class JSONUtil {
	/** A deep copy. */
	public static JSONObject clone(JSONObject obj) {
		return new JSONObject(obj.toString());
	}
}
