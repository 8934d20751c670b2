package com.belrerex.android.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Plain Gson conversions; untyped JSON numbers come back as Double and objects as Map.
 */
public class GsonUtil {

	/**
	 * One shared instance, which Gson allows across threads.
	 */
	private static final Gson gson = new Gson();

	public static <T> T jsonToObject(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * The TypeToken carries the element type that erasure would lose, e.g. new
	 * TypeToken<List<X>>(){}.
	 */
	public static <T> List<T> jsonToList(String json, TypeToken<List<T>> token) {
		return gson.fromJson(json, token.getType());
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}
}
