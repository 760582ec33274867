/*
 * Holds one string from the activity's private preferences: the constructor reads it, falling back
 * to the given default, and save writes the public value field back under key.
 */
package com.talvarix.zeus.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Activity string preference.
 */
public final class StringPreference
{
	public String key;
	public String value;

	SharedPreferences preferences;

	/**
	 * Construct.
	 */
	public StringPreference(
		final Activity activity,
		final String name,
		final String defaultValue)
	{
		preferences = activity.getPreferences(Context.MODE_PRIVATE);

		key = name;
		value = preferences.getString(key, defaultValue);
	}

	/**
	 * Save changes to the preference.
	 */
	public final void save()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
	}
}
