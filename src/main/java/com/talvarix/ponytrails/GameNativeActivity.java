package com.talvarix.ponytrails;

import android.content.pm.PackageManager;

import com.talvarix.zeus.a.ActivityEvent;
import com.talvarix.zeus.a.AdProvider;
import com.talvarix.zeus.core.ZeusNativeActivity;

/**
 * The activity that runs the native game. Its lifecycle is handed on to the ad providers.
 */
public class GameNativeActivity extends ZeusNativeActivity {

	@Override
	public String getGameName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	@Override
	public String getGameVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version rather than an error.
			return "";
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// After super, so the providers hear Start and Resume once the activity has done them.
		AdProvider.triggerEvent(ActivityEvent.Start);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdProvider.triggerEvent(ActivityEvent.Resume);
	}

	@Override
	protected void onPause() {
		// Pause, Stop and Destroy reach the providers before super, while the activity is still in
		// its prior state.
		AdProvider.triggerEvent(ActivityEvent.Pause);
		super.onPause();
	}

	@Override
	protected void onStop() {
		AdProvider.triggerEvent(ActivityEvent.Stop);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		AdProvider.triggerEvent(ActivityEvent.Destroy);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A back press that a showing ad consumes does not reach the game.
		if (!AdProvider.triggerEvent(ActivityEvent.BackPressed)) {
			super.onBackPressed();
		}
	}
}
