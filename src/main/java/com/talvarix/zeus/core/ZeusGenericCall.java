package com.talvarix.zeus.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for calling methods natively.
 */
public class ZeusGenericCall
{
	static Map<Integer, GenericCallback> handlers;

	/**
	 * Execute a native callback. Called from native code
	 */
	public static int FromNative(
            final int iID,
            final String param1,
            final String param2)
	{
		// The map is null before initialize() and after shutdown(), so a native call outside that
		// window throws a NullPointerException here.
		final GenericCallback callback = handlers.get(iID);
		assert(callback != null);
		// An unknown ID returns 0 when assertions are off, so callers cannot tell a missing
		// handler from one that returned 0.
		return (callback != null)? callback.handle(param1, param2) : 0;
	}

	/**
	 * Check for the existence of a specific method callback. Called from native code
	 */
	public static boolean MethodExists(
            final int iID)
	{
		final GenericCallback callback = handlers.get(iID);
		return (callback != null);
	}

	/**
	 * Execute a java method callback. Calls into native code
	 */
	public static native int ToNative(
		final int iID,
		final String param1,
		final String param2,
		final String param3,
		final String param4);

	/**
	 * Initialise.
	 */
	public static void initialize()
	{
		handlers = new HashMap<Integer, GenericCallback>();
	}

	/**
	 * Register a new callback.
	 */
	public static void register(
		final int iCallbackID,
		final GenericCallback callback)
	{
		// Only checked with assertions on; otherwise a second registration silently replaces the
		// earlier callback for the same ID.
		assert(!handlers.containsKey(iCallbackID));
		handlers.put(iCallbackID, callback);
	}

	/**
	 * Shutdown.
	 */
	public static void shutdown()
	{
		// Registered callbacks are dropped; any later register, FromNative or MethodExists call
		// throws until initialize() runs again.
		handlers = null;
	}
}
