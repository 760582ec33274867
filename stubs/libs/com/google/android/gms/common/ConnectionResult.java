// Stand-in for Google Play services (an app on the device, not served by any registry): its result codes.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    public static final int SERVICE_MISSING = 1;
}
