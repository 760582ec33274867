/*
 * Loads one boolean from the activity's private preferences when constructed, defaulting to false
 * if the key is absent; the class has no method that writes it back.
 */
package com.talvarix.zeus.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Activity boolean preference.
 */
public final class BooleanPreference
{
	public String key;
	public boolean value;

	SharedPreferences preferences;

	/**
	 * Construct.
	 */
	public BooleanPreference(
		final Activity activity,
		final String name)
	{
		preferences = activity.getPreferences(Context.MODE_PRIVATE);

		key = name;
		value = preferences.getBoolean(key, false);
	}
}
