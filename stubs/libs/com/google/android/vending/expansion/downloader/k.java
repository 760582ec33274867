// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// the client stub that connects a client to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface k {

	/** Binds to the download service. */
	void a(Context c);

	/** Unbinds from the download service. */
	void b(Context c);

	/** The Messenger the service reports states and progress to. */
	Messenger a();
}
