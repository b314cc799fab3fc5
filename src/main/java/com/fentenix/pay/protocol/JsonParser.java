package com.fentenix.pay.protocol;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {

	/**
	 * @return an array of elemClass made from the array of objects under key; each public String field takes the value of the same name
	 */
	public static Object parseArray(Class elemClass, String key, JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray(key);
		Object result = Array.newInstance(elemClass, array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			try {
				Object element = elemClass.newInstance();
				for (Field field : elemClass.getFields()) {
					if (!Modifier.isStatic(field.getModifiers()) && item.has(field.getName()))
						field.set(element, item.getString(field.getName()));
				}
				Array.set(result, i, element);
			} catch (InstantiationException e) {
				throw new JSONException(e.toString());
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return result;
	}
}
