/*
 * Connects a native game layer to the Facebook SDK session for login, logout and photo posting.
 * InitialiseFacebook creates the single instance. That instance registers with the activity for
 * activity results and release, then opens any cached session without UI. PublishPhoto decodes an
 * image into a pending Bundle. It posts the Bundle at once if publish permission is held, or
 * requests permission and leaves the session callback to post or drop it. Outcomes reach native
 * code through OnPublishPhotoComplete.
 */
package com.talvarix.zeus.socialnetwork.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.talvarix.zeus.core.ActivityResultListener;
import com.talvarix.zeus.core.Releasable;
import com.talvarix.zeus.core.ZeusNativeActivity;

public class Facebook {   
	
	ZeusNativeActivity activity;
	
	/**
	 * Holds at most one instance; InitialiseFacebook asserts it is empty, and destroy clears it so
	 * a new one can be created.
	 */
	static Facebook instance = null;
	
	/**
	 * Carries picture and message between a PublishPhoto call that needs permission and the
	 * session callback; null when nothing is waiting.
	 */
	Bundle pendingPhoto;
	
	public static Facebook InitialiseFacebook(ZeusNativeActivity activity) {
		assert instance == null;
		instance = new Facebook(activity);
		return instance;
	}
	
	public static native void OnPublishPhotoComplete(boolean success);

	public static void destroy() {
		if (instance == null) {
			return;
		}
		instance.activity.getGameName();
		
		instance.OnDestroy();
		instance = null;
	}
	
	private Facebook(ZeusNativeActivity activity) {
		activity.getGameName();
		this.activity = activity;
		this.activity.addActivityResultListener(resultListener);
		this.activity.addReleasable(destroyListener);
        // Passing false restores a cached session silently, without showing a login dialog.
        Session.openActiveSession(this.activity, false, sessionCallback);
	}
	
	/**
	 * Used both here and by Login, so silent opens, interactive logins and permission updates all
	 * arrive in this one callback.
	 */
	Session.StatusCallback sessionCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			activity.getGameName();
			
			// A photo waits here while publish permission is requested. Once the token updates or
			// the request ends with an error (declined or cancelled), it is either posted or dropped
			// with a failure report, so each PublishPhoto call reports exactly once.
			if (state == SessionState.OPENED_TOKEN_UPDATED || exception != null) {
				if (pendingPhoto != null) {
					if (hasPublishPermission()) {
						publishPendingPhoto();
					}
					else {
						pendingPhoto = null;
						OnPublishPhotoComplete(false);
					}
				}
			}
		}		
	};

	/**
	 * A PERMISSION error closes the active session, so IsLoggedIn returns false afterwards and the
	 * user must log in again; native code receives true only when there is no error.
	 */
	Request.Callback postListener = new Request.Callback() {

		@Override
		public void onCompleted(Response response) {
			activity.getGameName();
			
			FacebookRequestError error = response.getError();
			
			if (error != null) {
				
		        if (error.getCategory() == FacebookRequestError.Category.PERMISSION) {
		            Session session = Session.getActiveSession();
		            
		            if (session != null) {
						activity.getGameName();
			            session.close();
		            }
		        }
			}
			OnPublishPhotoComplete(error == null);
		}};
	
	/**
	 * Clearing pendingPhoto before posting keeps a later session callback from posting the same
	 * photo a second time.
	 */
	final void publishPendingPhoto() {
		assert pendingPhoto != null;
		
		Bundle params = pendingPhoto;
		pendingPhoto = null;
		
        activity.getGameName();
		// the request is issued from the UI thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Request request = new Request(Session.getActiveSession(), "me/photos", params, HttpMethod.POST, postListener);
				request.executeAsync(); }});		
		
	}

	/**
	 * Forwards each activity result to the active session so login and permission dialogs can
	 * complete; it always returns false.
	 */
	ActivityResultListener resultListener = new ActivityResultListener() {

		@Override
		public boolean handleActivityResult(int requestCode, int resultCode,
				Intent data) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(activity, requestCode, resultCode, data);
			}
			return false;
		}
	};
	
	/**
	 * Lets the activity tear down the singleton when it releases its resources.
	 */
	Releasable destroyListener = new Releasable() {		
		@Override
		public void release() {
			destroy();
		}
	};

	/**
	 * Unregisters both listeners and drops the activity reference; a repeat call does nothing
	 * because activity is already null.
	 */
	private void OnDestroy() {
		if (activity != null) {
			activity.removeActivityResultListener(resultListener);
			activity.removeReleasable(destroyListener);
			activity = null;
		}
	}
	
	
    public boolean IsLoggedIn() {
    	Session session = Session.getActiveSession();
    	return session != null && session.isOpened();
    }
        
    public void Login() {
    	if (IsLoggedIn() == false) {
    		activity.getGameName();
            Session.openActiveSession(activity, true, sessionCallback);
        }
    }
        
    public void Logout() {
        Session session = Session.getActiveSession();

        if (session != null) {
			// Also clears the cached token, so the constructor's silent open will not restore this
			// login.
			session.closeAndClearTokenInformation();
			activity.getGameName();

        }
    }    
	
    /**
     * Null-safe: with no active session this yields false rather than throwing.
     */
    static boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
    
	/**
	 * Reports false at once if not logged in or the file cannot be decoded; for example, a missing
	 * file gives a null Bitmap, pendingPhoto stays null and failed stays true.
	 */
	public void PublishPhoto(String filename, String message) {
		boolean failed = true;
	
		if (IsLoggedIn()) {
			pendingPhoto = null;
			
			Bitmap image = BitmapFactory.decodeFile(filename);
			if (image != null) {
				pendingPhoto = new Bundle(2);
				pendingPhoto.putParcelable("picture", image);
				pendingPhoto.putString("message", message);
			}

			if (pendingPhoto != null) {
				if (hasPublishPermission()) {
					publishPendingPhoto();
					failed = false;
				}
				else {
		        	activity.getGameName();
		            // The outcome arrives later through sessionCallback, which posts pendingPhoto
		            // or drops it and reports false.
		            Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, "publish_actions"));
		            failed = false;
				}
			}
		}
		
		if (failed) {
			OnPublishPhotoComplete(false);
		}
	}

}
