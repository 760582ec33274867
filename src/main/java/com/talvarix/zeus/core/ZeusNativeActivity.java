/*
 * Hosts the native game inside Android's NativeActivity and exposes activity services to native
 * code through static methods that reach the live instance via zeusNativeActivity. onCreate sets
 * up shared state, loads the native libraries and only then starts the base activity; onDestroy
 * releases registered Releasables and tears that state down. Activity results are offered to
 * registered listeners in order, and back presses are latched for polling. Permission requests
 * return a status code at once and record PENDING; onRequestPermissionsResult later stores the
 * outcome, which callers read back through the status getters.
 */
package com.talvarix.zeus.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/*
 * Zeus Activity.
 */
public abstract class ZeusNativeActivity extends android.app.NativeActivity
{
    /**
     * Valid only between onCreate and onDestroy, since the list exists only then; each registered
     * object gets release() called in onDestroy.
     */
    public final void addReleasable(final Releasable releasable)
    {
        releasables.add(releasable);
    }

    /**
     * Listeners are asked in registration order, so an earlier one that returns true hides the
     * result from later ones.
     */
    public final void addActivityResultListener(
            final ActivityResultListener activityResultListener)
    {
        activityResultListeners.add(activityResultListener);
    }

    public abstract String getGameName();

    public abstract String getGameVersion();

    /**
     * Overridable; by default it ends the activity, which leads to onDestroy and the release of
     * registered objects.
     */
    public void quitGame()
    {
        finish();
    }

    /**
     * Implemented in the native library, so it can only be called after onCreate has loaded it;
     * requestCommandLine feeds it.
     */
    public native void setCommandLine(final String commandLine);

    public final void removeReleasable(final Releasable releasable)
    {
        releasables.remove(releasable);
    }

    public final void removeActivityResultListener(final ActivityResultListener activityResultListener)
    {
        activityResultListeners.remove(activityResultListener);
    }

    /**
     * Read-and-clear latch: the first call after a back press returns true and later calls return
     * false until the next press, so several presses between polls are seen as one.
     */
    public boolean wasBackButtonPressed()
    {
        boolean ret = backPressed;
        backPressed = false;
        return ret;
    }

    /**
     * Returns the display rotation as one of the Surface.ROTATION_* values, 0 to 3 for 0, 90, 180
     * and 270 degrees.
     */
    public int getDeviceOrientation()
    {
        return this.getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Stops at the first listener that returns true; super runs only when none did.
        boolean consumed = false;
        for (final ActivityResultListener i : activityResultListeners)
        {
            if (i.handleActivityResult(requestCode, resultCode, data))
            {
                consumed = true;
                break;
            }
        }
        if (!consumed)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Doesn't call super, so back never finishes the activity by itself; the press is only
        // latched for wasBackButtonPressed.
        backPressed = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Set first so static helpers called during startup find the instance.
        zeusNativeActivity = this;

        // Ensure we hide the system UI to avoid super annoying menu getting in the way
        hideSystemUi();

        // Initialise member data
        backPressed = false;
        // The statuses are static and outlive an instance, so each creation resets them to IDLE so
        // that the request methods will ask again.
        permissionsStatus = PERMISSIONS_STATUS_IDLE;
        essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_IDLE;

        activityResultListeners = new ArrayList<ActivityResultListener>();
        releasables = new ArrayList<Releasable>();

        // The callback registry lives from here until shutdown in onDestroy; registering outside
        // that window hits a null map.
        ZeusGenericCall.initialize();

        // Load native libraries
        try
        {
            // Loaded one after another; the first failure skips the rest and lands in the catch.
            System.loadLibrary("fmodex");
            System.loadLibrary("fmodevent");
            System.loadLibrary("native-game");
        }
        catch (final Throwable e)
        {
            // Throwable is caught so that link errors such as UnsatisfiedLinkError are included;
            // the user is told, and the dialog button finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle("FatalError")
                    .setMessage("The application must exit")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        /**
                         * Respond to completion of the error message
                         */
                        @Override
                        public final void onClick(final DialogInterface _dialog, final int _which)
                        {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // Runs after the load attempt, even when it failed and the dialog is showing.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // Iterates over a copy because release() may call removeReleasable, which would otherwise
        // change the list mid-loop and throw ConcurrentModificationException.
        for (final Releasable i : (ArrayList<Releasable>) releasables.clone())
        {
            i.release();
        }
        // Runs after the releasables, so the callback map is still set while release() runs.
        ZeusGenericCall.shutdown();
        activityResultListeners.clear();
        activityResultListeners = null;
        releasables.clear();
        releasables = null;

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String permissions[],
            final int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // An empty results array counts as essential denied. Worked case with CAMERA essential
            // and RECORD_AUDIO not: only RECORD_AUDIO denied gives GRANTED_SOFT, CAMERA denied
            // gives DENIED, and both granted gives GRANTED.
            boolean appEssentialPermissionsGranted = grantResults.length > 0;
            boolean somePermissionsWereDenied = false;
            // Indexes grantResults by position in permissions, relying on the two arrays being
            // parallel.
            for (int i = 0; i < permissions.length; ++i)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    if (essentialPermissions.contains(permissions[i]))
                    {
                        appEssentialPermissionsGranted = false;
                    }
                    somePermissionsWereDenied = true;
                }
            }

            if (appEssentialPermissionsGranted)
            {
                if (somePermissionsWereDenied)
                {
                    permissionsStatus = PERMISSIONS_STATUS_GRANTED_SOFT;
                }
                else
                {
                    permissionsStatus = PERMISSIONS_STATUS_GRANTED;
                }
            }
            else
            {
                permissionsStatus = PERMISSIONS_STATUS_DENIED;
            }
        }
        else if (requestCode == ESSENTIAL_PERMISSION_REQUEST_CODE)
        {
            // Only the first result is read, because requestAppEssentialPermission asks for a
            // single permission; an empty array counts as denied.
            if (grantResults.length > 0)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_GRANTED;
                }
                else
                {
                    essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_DENIED;
                }
            }
            else
            {
                essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_DENIED;
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain so the bars hide again after another window, such as a
        // dialog, had focus.
        if (hasFocus)
        {
            // Ensure we hide the system UI to avoid super annoying menu getting in the way
            hideSystemUi();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void hideSystemUi()
    {
        // Below API 14 nothing is done; ZeusUtils.getSystemUiFlags picks the flag set for the
        // running level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            getWindow().getDecorView().setSystemUiVisibility(ZeusUtils.getSystemUiFlags());
        }
    }

    /**
     * The most recently created instance; the static methods below dereference it, so they need
     * onCreate to have run first.
     */
    public static ZeusNativeActivity zeusNativeActivity;

    /**
     * The request codes tell the two permission flows apart in onRequestPermissionsResult; the
     * status numbers are what callers of the request methods and getters receive, so changing them
     * changes those results.
     */
    static final int PERMISSION_REQUEST_CODE = 3434;
    static final int PERMISSIONS_STATUS_DENIED = 4;
    static final int PERMISSIONS_STATUS_GRANTED = 2;
    static final int PERMISSIONS_STATUS_GRANTED_SOFT = 3;
    static final int PERMISSIONS_STATUS_IDLE = 0;
    static final int PERMISSIONS_STATUS_PENDING = 1;

    static final int ESSENTIAL_PERMISSION_REQUEST_CODE = 3435;
    static final int ESSENTIAL_PERMISSION_STATUS_DENIED = 4;
    static final int ESSENTIAL_PERMISSION_STATUS_GRANTED = 2;
    static final int ESSENTIAL_PERMISSION_STATUS_IDLE = 0;
    static final int ESSENTIAL_PERMISSION_STATUS_PENDING = 1;

    /**
     * Set by the request methods and onRequestPermissionsResult, read by the status getters;
     * essentialPermissions is filled by requestAppPermissions and consulted when the results
     * arrive.
     */
    static int essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_IDLE;
    static List<String> essentialPermissions;

    static int permissionsStatus = PERMISSIONS_STATUS_IDLE;

    public static int GetDeviceXDPI()
    {
        // The cast truncates the density, so 320.7 becomes 320.
        return (int) zeusNativeActivity.getResources().getDisplayMetrics().xdpi;
    }

    public static int GetDeviceYDPI()
    {
        return (int) zeusNativeActivity.getResources().getDisplayMetrics().ydpi;
    }

    public static int getAppEssentialPermissionStatus()
    {
        return essentialPermissionStatus;
    }

    public static String getAppPackageName()
    {
        return zeusNativeActivity.getPackageName();
    }

    public static int getAppPermissionsStatus()
    {
        return permissionsStatus;
    }

    public static void chooseGoogleAccount()
    {
        // The result arrives in onActivityResult with this request code, so only a registered
        // listener that checks that code consumes it.
        launchActivityForResult(com.google.android.gms.common.a_2.a(new String[]{"com.google"}), 80478487);
    }

    protected static void launchActivityForResult(final Intent intent, final int requestCode)
    {
        // Needs zeusNativeActivity to be set; results come back through onActivityResult on that
        // instance.
        zeusNativeActivity.startActivityForResult(intent, requestCode);
    }

    public static int requestAppEssentialPermission(final String essentialPermissionString) throws PackageManager.NameNotFoundException
    {
        // Before API 23 permissions are granted at install, so GRANTED is reported straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Acts only from IDLE; while PENDING or after an answer, calls just return the stored
            // status, which onRequestPermissionsResult updates.
            if (essentialPermissionStatus == ESSENTIAL_PERMISSION_STATUS_IDLE)
            {
                // Takes a short name, so "CAMERA" becomes "android.permission.CAMERA".
                final String essentialPermission = "android.permission." + essentialPermissionString;

                if (ContextCompat.checkSelfPermission(zeusNativeActivity, essentialPermission) != PackageManager.PERMISSION_GRANTED)
                {
                    final String[] notGrantedPermissions = {essentialPermission};
                    ActivityCompat.requestPermissions(zeusNativeActivity, notGrantedPermissions, ESSENTIAL_PERMISSION_REQUEST_CODE);
                    essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_PENDING;
                }
                else
                {
                    essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_GRANTED;
                }
            }
        }
        else
        {
            essentialPermissionStatus = ESSENTIAL_PERMISSION_STATUS_GRANTED;
        }

        return essentialPermissionStatus;
    }

    public static int requestAppPermissions(final String essentialPermissionsCsv) throws PackageManager.NameNotFoundException
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (permissionsStatus == PERMISSIONS_STATUS_IDLE)
            {
                // Split '|'-separated string into fully-qualified permission names
                final String[] essentialPermissionSet =
                        (essentialPermissionsCsv.length() > 0) ? essentialPermissionsCsv.split("\\|") : new String[0];

                // Rebuilt on each request from the '|' list, so "CAMERA|RECORD_AUDIO" gives
                // android.permission.CAMERA and android.permission.RECORD_AUDIO. The length check
                // matters because splitting an empty string yields one empty entry, which would
                // add the bare prefix.
                essentialPermissions = new ArrayList<String>(essentialPermissionSet.length);
                for (final String i : essentialPermissionSet)
                {
                    essentialPermissions.add("android.permission." + i);
                }

                // Add all relevant permissions
                final List<String> permissionsToRequest = new ArrayList<String>();

                // Check each permission declared in the manifest
                final PackageInfo info = zeusNativeActivity.getPackageManager().getPackageInfo(
                        zeusNativeActivity.getPackageName(),
                        PackageManager.GET_PERMISSIONS);

                // requestedPermissions is null when the manifest declares none.
                if (info.requestedPermissions != null)
                {
                    for (final String i : info.requestedPermissions)
                    {
                        if (ContextCompat.checkSelfPermission(zeusNativeActivity, i) != PackageManager.PERMISSION_GRANTED)
                        {
                            // Storage permissions not marked as essential are assumed to be
                            // there only for downloading the APK expansion, so they aren't requested.
                            if (!((i.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || i.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && !essentialPermissions.contains(i)))
                            {
                                // Reached for any missing permission except external storage read
                                // or write that isn't in the essential list, so
                                // WRITE_EXTERNAL_STORAGE is requested only if the list names it.
                                permissionsToRequest.add(i);
                            }
                        }
                    }
                }

                // With nothing missing there is no dialog and no callback, so the status is final
                // here.
                if (permissionsToRequest.isEmpty())
                {
                    permissionsStatus = PERMISSIONS_STATUS_GRANTED;
                }
                else
                {
                    final String[] notGrantedPermissions = permissionsToRequest.toArray(new String[0]);

                    ActivityCompat.requestPermissions(zeusNativeActivity, notGrantedPermissions, PERMISSION_REQUEST_CODE);
                    // Set after the request call; the outcome arrives later in
                    // onRequestPermissionsResult.
                    permissionsStatus = PERMISSIONS_STATUS_PENDING;
                }
            }
        }
        else
        {
            permissionsStatus = PERMISSIONS_STATUS_GRANTED;
        }
        return permissionsStatus;
    }

    public void requestCommandLine()
    {
        // Reads the manifest meta-data entry named commandline, or an empty string if it is
        // absent, and hands it to native code.
        final String commandLine = ZeusUtils.getApplicationMetaDataString(this, "commandline", "");
        setCommandLine(commandLine);
    }

    /**
     * Both lists are created in onCreate and nulled in onDestroy.
     */
    ArrayList<ActivityResultListener> activityResultListeners;

    ArrayList<Releasable> releasables;
    /**
     * Latched by onBackPressed and cleared by wasBackButtonPressed.
     */
    private boolean backPressed;
}
