// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// the client stub. It binds to the download service, hands the service's Messenger to the
// client once bound, and passes the service's reports to the client on the main looper.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.a.n;

public class d implements k {

	private final i client;

	private final Class<?> serviceClass;

	private boolean bound;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == n.MSG_STATE) {
				client.onDownloadStateChanged(msg.arg1);
			} else if (msg.what == n.MSG_PROGRESS) {
				Bundle b = msg.getData();
				client.onDownloadProgress(new DownloadProgressInfo(b.getLong(n.KEY_TOTAL), b.getLong(n.KEY_DONE)));
			}
		}
	});

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			client.onServiceConnected(new Messenger(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public d(i client, Class<?> serviceClass) {
		this.client = client;
		this.serviceClass = serviceClass;
	}

	@Override
	public void a(Context c) {
		bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void b(Context c) {
		if (bound) {
			c.unbindService(connection);
			bound = false;
		}
	}

	@Override
	public Messenger a() {
		return messenger;
	}
}
