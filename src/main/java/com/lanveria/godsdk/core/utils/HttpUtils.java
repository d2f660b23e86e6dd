/*
 * Helpers that turn a JSON object into a string map and append parameters to a URL as its query.
 */
package com.lanveria.godsdk.core.utils;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	/**
	 * A JSON object's keys and values, each value as its string.
	 */
	public static HashMap<String, String> jsonStrToMap(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// getString gives numbers and booleans as their text, and nested objects or arrays as
			// their JSON text.
			map.put(key, json.getString(key));
		}
		return map;
	}

	/**
	 * url with the parameters as its URL-encoded query.
	 */
	public static String genURL(Context context, String url, Map<String, String> parameters)
			throws Exception {
		StringBuilder sb = new StringBuilder(url);
		// Example: "a?x=1" with {b=c d} gives "a?x=1&b=c+d"; a url with no '?' starts its query
		// with '?'.
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			separator = '&';
		}
		return sb.toString();
	}
}
