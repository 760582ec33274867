package com.talvarix.zeus.core;

/**
 * The GenericCallback interface, this is implemented by the listener of a
 * call from within native code.
 */
public interface GenericCallback
{
	/**
	 * The callback to be called on the activity, triggered by a call from native code
	 */
	int handle(String param1, String param2);
}
