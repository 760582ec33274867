package com.talvarix.zeus.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Set of utility functions for communication with the native code. Intended to contain helper
 * functions related to the interaction between the native and java layers, rather than for other
 * common functionality.
 */
public class ZeusUtils
{
	/**
	 * Share image result callback implemented in C++.
	 */
	public static native void OnShareImageResult(String camera, int result);

	/**
	 * Open a URL in an external browser app.
	 */
	public static void OpenURLInBrowser(Context context, String url)
	{
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(myIntent);
	}

	/**
	 * Bring up a standard dialog that asks the user which app they would like to share an
	 * image with, so that the image can be shared.
	 */
	public static void ShareImage(
			final ZeusNativeActivity activity,
			final String imagePath,
			final String text,
			final String dialogTitle)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		// Create the URI from the media.
		Uri uri = FileProvider.getUriForFile(activity, "com.talvarix.zeus.core.ZeusNativeActivity", new File(imagePath));

		// Add the URI to the Intent.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		sharingIntent.setType("image/jpeg");

		// Broadcast the Intent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			// From JellyBean and below must explicitly grant permissions to each application.
			final List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList)
			{
				String packageName = resolveInfo.activityInfo.packageName;
				activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		// Get a notification when sharing finishes
		if (activityResultListener == null)
		{
			activityResultListener = new ActivityResultListener()
			{
				private static final int RESULT_CANCELLED = 1;
				private static final int RESULT_FAILED = 2;

				@Override
				public final boolean handleActivityResult(final int requestCode, int resultCode, Intent i)
				{
					boolean result = false;
					if (requestCode == INTENT_SHARE_IMAGE)
					{
						switch (resultCode)
						{
							case Activity.RESULT_OK:
								// Native code receives 0 for success, 1 for cancel and 2 for any
								// other result code; the camera argument is always "Unknown".
								OnShareImageResult("Unknown", 0);
								break;
							case Activity.RESULT_CANCELED:
								OnShareImageResult("Unknown", RESULT_CANCELLED);
								break;
							default:
								OnShareImageResult("Unknown", RESULT_FAILED);
								break;
						}
						result = true;
					}
					return result;
				}
			};

			activity.addActivityResultListener(activityResultListener);
		}

		// Launch Intent.
		final Intent shareIntent = Intent.createChooser(sharingIntent, dialogTitle);
		activity.startActivityForResult(shareIntent, INTENT_SHARE_IMAGE);
	}

	/**
	 * Get the number of free kB in the native heap.
	 */
	public static int GetMemoryFree()
	{
		// The byte count is divided down to kB before narrowing to int, so the cast cannot
		// overflow for any realistic heap size.
		return (int) (Debug.getNativeHeapFreeSize() / 1024L);
	}

	/**
	 * Get the number of kB allocated for the native heap.
	 */
	public static int GetMemoryUsed()
	{
		return (int) (Debug.getNativeHeapSize() / 1024L);
	}

	/**
	 * Return the host Android API level.
	 */
	public static int GetDeviceAPILevel()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Return the device's locale (e.g. en_US).
	 */
	public static String GetSystemLocale()
	{
		return Locale.getDefault().toString();
	}

	/*
	 * Return the android_id which is a 64-bit number (expressed as a hexadecimal
	 * string), unique to each combination of app-signing key, user, and device.
	 */
	public static String getDeviceId(final Activity activity)
	{
		return Settings.Secure.getString(
				activity.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/*
	 * Return the current device name.
	 */
	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		String result;
		// Avoids repeating the maker's name, e.g. "Google" with model "Google Pixel" gives "Google
		// Pixel".
		if (model.startsWith(manufacturer))
		{
			result = capitalize(model);
		}
		else
		{
			result = capitalize(manufacturer) + " " + model;
		}

		return result;
	}

	/**
	 * Return whether or not the user has the activity class named by activityClassName
	 * available to resolve.
	 */
	public static boolean hasActivity(final Activity activity, final String activityClassName)
	{
		boolean supported = true;

		try
		{
			activity.getPackageManager().getActivityInfo(
					new ComponentName(activity.getPackageName(), activityClassName), 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			supported = false;
		}

		return supported;
	}

	/**
	 * Return whether or not the application is debuggable.
	 */
	public static boolean isDebuggable(final Activity activity)
	{
		return 0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}

	public static int getApplicationMetaDataInt(final Activity activity, final String name)
	{
		int result = 0;
		Bundle metaData = getApplicationMetaData(activity);
		if (metaData != null)
		{
			if (metaData.containsKey(name))
			{
				// Only values stored as integers are returned; other types make the Bundle return
				// 0.
				result = metaData.getInt(name);
			}
		}
		return result;
	}

	public static String getApplicationMetaDataString(final Activity activity, final String name, final String defaultValue)
	{
		String result = defaultValue;
		Bundle metaData = getApplicationMetaData(activity);
		if (metaData != null)
		{
			if (metaData.containsKey(name))
			{
				// May return null when the key holds a value that is not a string, even though a
				// default was given.
				result = metaData.getString(name);
			}
		}
		return result;
	}

	public static String getGoogleAccountName(final Context context)
	{
		AccountManager accountManager = AccountManager.get(context);
		Account account = getGoogleAccount(accountManager);
		String result = (account != null) ? account.name : null;
		return result;
	}

	private static String capitalize(final String s)
	{
		if ((s == null) || (s.length() == 0))
		{
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first))
		{
			return s;
		}
		else
		{
			// Only the first character changes; "samsung" becomes "Samsung".
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private static Bundle getApplicationMetaData(final Activity activity)
	{
		Bundle result = null;

		try
		{
			ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			result = applicationInfo.metaData;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// Package name not found, no metadata available
		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static int getSystemUiFlags()
	{
		int result = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// Sticky immersive mode: the bars reappear on a swipe and then hide again by
				// themselves.
				result =
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
								View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
								View.SYSTEM_UI_FLAG_FULLSCREEN |
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			else
			{
				result = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
		}
		return result;
	}

	private static Account getGoogleAccount(final AccountManager manager)
	{
		final Account[] accounts = manager.getAccountsByType("com.google");
		// The first Google account is returned; with no accounts the result is null.
		Account result = (accounts.length > 0) ? accounts[0] : null;
		return result;
	}

	/**
	 * XOR the text with a repeating key.
	 */
	public static byte[] xor(final byte[] text, final byte[] key)
	{
		final byte[] result = new byte[text.length];
		for (int index = 0; index < text.length; ++index)
		{
			// The key repeats; for a 3-byte key, text index 4 uses key[1]. An empty key throws an
			// ArithmeticException, while empty text gives an empty result.
			result[index] = (byte) (text[index] ^ key[index % key.length]);
		}
		return result;
	}

	private ZeusUtils()
	{
	}

	static final int INTENT_SHARE_IMAGE = 58423;
	static ActivityResultListener activityResultListener = null;
}
