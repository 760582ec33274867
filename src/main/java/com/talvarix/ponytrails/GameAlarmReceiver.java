package com.talvarix.ponytrails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.a.n;

/**
 * Receives downloader alarms and hands them on so the download service can be
 * restarted if it is needed.
 */
public class GameAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Passes the alarm to the helper with the service class so it can decide whether the
			// download service needs restarting.
			n.a(context, intent, GameDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
