package com.syvevex.yuediao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Stores single values in the app's "MLSP" SharedPreferences.
 */
public class MLSPUtil {

	public static final String FILE_NAME = "MLSP";

	/** Stores the value under key with the setter of its type (text for other types; null removes the key). */
	@SuppressWarnings("unchecked")
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Set) {
			editor.putStringSet(key, (Set<String>) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}
}
