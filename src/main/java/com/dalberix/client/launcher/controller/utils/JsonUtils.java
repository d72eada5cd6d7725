/*
 * Gson helper that builds the List-of-clazz type at run time, so elements come back as clazz
 * objects.
 */
package com.dalberix.client.launcher.controller.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {

	/**
	 * JSON 数组转 List, text 为 null 时返回 null。
	 */
	public static <T> List<T> parseList(String json, Class<T> clazz) {
		// Null input gives null, not an empty list; callers such as ChooseMapAreaActivity check
		// for it.
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
