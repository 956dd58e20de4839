/*
 * Wraps one shared Gson instance and org.json lookups so that blank or malformed input gives null
 * or an empty string instead of an exception.
 */
package com.lormevio.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	private static final Gson gson = new Gson();
	
	public static <T> T fromJson(String json, Class<T> classOfT) {
		T object = null;
		if (!StringUtils.isBlank(json)) {
			try {
				object = gson.fromJson(json, classOfT);
			} catch (JsonSyntaxException e) {
			}
		}
		
		return object;
	}
	
	/**
	 * Returns null for blank input, non-array JSON or any element that fails to convert, so a
	 * partly built list is never returned.
	 */
	public static <T> List<T> fromJsonList(String json, Class<T> classOfT) {
		List<T> list = null;
		if (StringUtils.isBlank(json)) {
			return list;
		}
		
		try {
			list = new ArrayList<>();
			JsonArray array = new JsonParser().parse(json).getAsJsonArray();
			for (JsonElement element : array) {
				T object = gson.fromJson(element, classOfT);
				list.add(object);
			}
		} catch (Exception e) {
			list = null;
		}
		
		return list;
	}
	
	/**
	 * A serialization failure gives an empty string.
	 */
	public static String toJson(Object obj) {
		String result = "";
		try {
			result = gson.toJson(obj);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Walks nested objects by name: getJsonObject(o, "a", "b") returns o.a.b, or null as soon as a
	 * level is missing or is not an object.
	 */
	public static JSONObject getJsonObject(JSONObject jsonObject, String... names) {
		if (jsonObject == null || names == null || names.length == 0) {
			return null;
		}
		
		for (int i = 0; i < names.length; i ++) {
			if (jsonObject == null) {
				return null;
			}
			
			jsonObject = jsonObject.optJSONObject(names[i]);
			if (i == names.length - 1) {
				break;
			}
		}
		
		return jsonObject;
	}
	
	public static JSONArray getJsonArray(JSONObject jsonObject, String name) {
		return jsonObject == null ? null : jsonObject.optJSONArray(name);
	}
}
