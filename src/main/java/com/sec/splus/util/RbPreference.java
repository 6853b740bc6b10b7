package com.sec.splus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String settings kept in the default shared preferences, the store that the settings screen
 * reads and writes, so a value saved there is the one the other screens read.
 */
public class RbPreference {
	public SharedPreferences mPref;

	public RbPreference(Context _Context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(_Context);
	}

	public void put(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public String getValue(String key, String dftValue) {
		return mPref.getString(key, dftValue);
	}
}
