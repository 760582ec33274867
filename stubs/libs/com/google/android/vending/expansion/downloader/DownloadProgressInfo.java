// Stand-in for Google Play's expansion-file downloader library, which no registry serves:
// the progress of a download, as the service reports it to its client.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

	/** Total bytes of the download. */
	public long a;

	/** Bytes done so far. */
	public long b;

	DownloadProgressInfo(long total, long done) {
		a = total;
		b = done;
	}
}
