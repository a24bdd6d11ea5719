package com.renvomex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的参数，都按字符串读写。
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "renvomex";

	private SharedPreferencesUtils() {
	}

	public static void setParam(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String getParam(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
}
