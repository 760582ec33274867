// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// the download client, told of the service's connection, states and progress.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface i {

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
