package com.dalvelia.utils;

import java.util.Arrays;

public class Base64 {
	/** The prefix followed by the base64 of the first len bytes. */
	public static String encode(String prefix, byte[] data, int len) {
		return prefix + java.util.Base64.getEncoder().encodeToString(Arrays.copyOf(data, len));
	}
}
