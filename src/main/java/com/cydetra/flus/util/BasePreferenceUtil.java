/*
 * Gives subclasses typed string, boolean and int access to one default SharedPreferences file,
 * fetched once in the constructor and shared by every get, put and clear.
 */
package com.cydetra.flus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores settings in the app's default SharedPreferences; every put is committed at once.
 */
public class BasePreferenceUtil {

	private SharedPreferences _sharedPreferences;

	protected BasePreferenceUtil(Context context) {
		super();
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected void put(String key, String value) {
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously before returning, so a get right after this call sees the
		// new value.
		editor.commit();
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	protected String get(String key) {
		return _sharedPreferences.getString(key, null);
	}

	protected void put(String key, boolean value) {
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected boolean get(String key, boolean dftValue) {
		// The default comes back only when the key is absent; a key stored as another type makes
		// getBoolean throw ClassCastException.
		return _sharedPreferences.getBoolean(key, dftValue);
	}

	protected void put(String key, int value) {
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	protected int get(String key, int dftValue) {
		return _sharedPreferences.getInt(key, dftValue);
	}

	protected void clear() {
		SharedPreferences.Editor editor = _sharedPreferences.edit();
		// Removes every key in the default file, including keys written outside this class.
		editor.clear();
		editor.commit();
	}
}
