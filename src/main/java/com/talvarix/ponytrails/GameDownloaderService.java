package com.talvarix.ponytrails;

import com.google.android.vending.expansion.downloader.a.n;

/**
 * The service that downloads the game's expansion file.
 */
public class GameDownloaderService extends n {
}
