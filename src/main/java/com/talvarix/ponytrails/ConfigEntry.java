package com.talvarix.ponytrails;

/**
 * One expansion file the game needs: the main file (enabled) of the given obb version (index).
 */
final class ConfigEntry {

	final boolean enabled;

	final int index;

	ConfigEntry(int index) {
		this.enabled = true;
		this.index = index;
	}
}
