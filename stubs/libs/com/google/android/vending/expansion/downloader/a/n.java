// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// the download service's base. Google Play serves the expansion file only after its licence
// check, which this stand-in always refuses (state 15), so it never downloads anything.
package com.google.android.vending.expansion.downloader.a;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class n extends Service {

	/** Messages from the client's proxy to the service. */
	public static final int MSG_REGISTER = 1, MSG_FLAGS = 2, MSG_PAUSE = 3, MSG_CONTINUE = 4;

	/** Messages from the service to the client: a state (arg1), progress (KEY_TOTAL, KEY_DONE). */
	public static final int MSG_STATE = 10, MSG_PROGRESS = 11;

	public static final String KEY_MESSENGER = "messenger", KEY_TOTAL = "total", KEY_DONE = "done";

	/**
	 * The service's record (SharedPreferences): the app version whose files were all
	 * delivered, and the download flags.
	 */
	public static final String PREFS = "expansion.downloader", DELIVERED = "delivered", FLAGS = "flags";

	private Messenger client;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER:
				client = msg.getData().getParcelable(KEY_MESSENGER);
				// Fall through: a registered client's download starts with the licence check
			case MSG_CONTINUE:
				report(15);
				break;
			case MSG_PAUSE:
				report(7);
				break;
			case MSG_FLAGS:
				getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(FLAGS, msg.arg1).apply();
				break;
			}
		}
	});

	private void report(int state) {
		try {
			client.send(Message.obtain(null, MSG_STATE, state, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Starts the service when a download is needed (non-zero), 0 when none is. */
	public static int a(Context c, PendingIntent notificationIntent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		// The notification intent is ignored; the real service shows it with its progress
		// notification.
		return start(c, serviceClass);
	}

	/** The same, for the alarm that restarts the download. */
	public static int a(Context c, Intent alarm, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		return start(c, serviceClass);
	}

	private static int start(Context c, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		int version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		if (c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(DELIVERED, -1) == version) {
			return 0;
		}
		c.startService(new Intent(c, serviceClass));
		// Always 1 here; the real library can also return 2 (download required).
		return 1;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
