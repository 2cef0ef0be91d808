/*
 * Converts a parsed JSON object into plain Java collections by walking it recursively. toMap
 * copies each key and passes the value to toValue, and toValue calls back into toMap for nested
 * objects. Nested objects become Hashtables and arrays become ArrayLists.
 */
package com.qualelio.android.pay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/** Turns parsed JSON into plain collections: objects become Hashtables and arrays ArrayLists, all the way down. */
public class JSONHelper {
	/**
	 * Walks keys in the iterator's order. A key whose value cannot be put into a Hashtable (a null
	 * value) makes put throw.
	 */
	public static Hashtable<String, Object> toMap(JSONObject json) throws JSONException {
		Hashtable<String, Object> map = new Hashtable<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	/**
	 * Recurses to any depth. For example, {"a":[1,{"b":2}]} becomes a map whose "a" is a list of 1
	 * and a map {b=2}.
	 */
	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Strings, numbers, booleans and JSONObject.NULL are returned unchanged.
		return value;
	}
}
