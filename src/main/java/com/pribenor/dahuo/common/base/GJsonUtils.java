/*
 * Wraps one shared Gson instance to turn JSON text into untyped Map or List values and to turn
 * objects back into JSON text.
 */
package com.pribenor.dahuo.common.base;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * JSON转换 (Gson): objects become Map, arrays List, numbers Double.
 */
public class GJsonUtils {
	private static final Gson gson = new Gson();

	public static Map jsonToMap(String json) {
		return gson.fromJson(json, Map.class);
	}

	public static List jsonToList(String json) {
		return gson.fromJson(json, List.class);
	}

	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}
}
