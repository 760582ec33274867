package com.talvarix.ponytrails;

/**
 * One expansion file the game needs: the main file of the given obb version.
 */
final class ConfigEntry {

	final boolean isMain;

	final int fileVersion;

	ConfigEntry(int fileVersion) {
		// Always main: this constructor can't describe a patch file.
		this.isMain = true;
		this.fileVersion = fileVersion;
	}
}
