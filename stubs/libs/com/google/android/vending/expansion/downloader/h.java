// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// helpers for download states and the expansion file's name and place.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class h {

	/** The string id of a download state's text. */
	public static int a(int state) {
		switch (state) {
		case 2: return R.string.state_fetching_url;
		case 4: return R.string.state_downloading;
		case 5: return R.string.state_completed;
		case 7: return R.string.state_paused_by_request;
		case 8:
		case 9: return R.string.state_paused_need_cellular_permission;
		case 15: return R.string.state_failed_unlicensed;
		case 16: return R.string.state_failed_fetching_url;
		case 18: return R.string.state_failed_cancelled;
		case 19: return R.string.state_failed;
		// Other states, which the real helper names, fall to unknown here.
		default: return R.string.state_unknown;
		}
	}

	/** Whether a state is one to show the user: the download stopped and waits for them. */
	public static boolean b(int state) {
		switch (state) {
		case 7: case 8: case 9: case 15: case 16: case 18: case 19: return true;
		default: return false;
		}
	}

	/** The expansion file's name: main.VERSION.PACKAGE.obb (patch. for a patch file). */
	public static String a(Context c, boolean main, int version) {
		return (main ? "main." : "patch.") + version + "." + c.getPackageName() + ".obb";
	}

	/** The expansion file's path on external storage. */
	public static String a(Context c, String name) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + c.getPackageName() + File.separator + name;
	}
}
