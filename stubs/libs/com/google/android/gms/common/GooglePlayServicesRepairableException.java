// Stand-in for Google Play services (an app on the device, not served by any registry): thrown when it needs repair.
package com.google.android.gms.common;

/**
 * Lacks repair intent.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
