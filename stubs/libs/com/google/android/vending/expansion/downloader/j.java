// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// the proxy through which a client commands the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface j {

	/** Registers the client's Messenger with the service. */
	void a(Messenger client);

	/** Sets the download flags (1: allowed over cellular). */
	void a(int flags);

	/** Pauses the download. */
	void b();

	/** Continues the download. */
	void c();
}
