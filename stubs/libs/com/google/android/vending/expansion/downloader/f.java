// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// the service proxy, which sends a client's commands to the download service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.a.n;

public class f implements j {

	private final Messenger service;

	public f(Messenger service) {
		this.service = service;
	}

	private void send(int what, int arg1, Bundle data) {
		Message msg = Message.obtain(null, what, arg1, 0);
		if (data != null) {
			msg.setData(data);
		}
		try {
			service.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void a(Messenger client) {
		Bundle data = new Bundle();
		data.putParcelable(n.KEY_MESSENGER, client);
		send(n.MSG_REGISTER, 0, data);
	}

	@Override
	public void a(int flags) {
		send(n.MSG_FLAGS, flags, null);
	}

	@Override
	public void b() {
		send(n.MSG_PAUSE, 0, null);
	}

	@Override
	public void c() {
		send(n.MSG_CONTINUE, 0, null);
	}
}
