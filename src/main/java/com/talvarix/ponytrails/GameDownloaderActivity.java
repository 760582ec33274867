/*
 * Serves as the launch screen that either starts the game or first fetches its expansion file.
 * onCreate checks for that file; when it exists, startNativeActivity loads the native libraries,
 * opens GameNativeActivity and this activity finishes. Otherwise, after asking for storage write
 * permission on Android M and later, initDownload requests the download through n.a, creates the
 * client d and builds the progress UI. Download callbacks then drive the progress bar, the moving
 * pony image and the status panels, and state 5 re-runs the file check to launch the game.
 * onStart, initDownload and onServiceConnected share downloaderClient, downloaderService and
 * clientStartPending, so their order matters.
 */
package com.talvarix.ponytrails;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.a.n;
import com.google.android.vending.expansion.downloader.d;
import com.google.android.vending.expansion.downloader.f;
import com.google.android.vending.expansion.downloader.h;
import com.google.android.vending.expansion.downloader.i;
import com.google.android.vending.expansion.downloader.j;
import com.google.android.vending.expansion.downloader.k;
import com.talvarix.zeus.core.ZeusUtils;

import java.io.File;
import java.util.Locale;

public class GameDownloaderActivity extends Activity implements i {

	private TextView percentageText;

	private ImageView ponyImage;

	private ViewGroup ponyContainer;

	private View statusAndResume;

	/**
	 * Panel offering to continue the download over cellular; only shown while approvalState is
	 * nonzero in onDownloadStateChanged.
	 */
	View approveCellular;

	private ProgressBar progressBar;

	private TextView statusText;

	/**
	 * Created in initDownload only when n.a returns nonzero; stays null when the download could
	 * not be requested.
	 */
	private k downloaderClient;

	/**
	 * Set in onServiceConnected; null until then, so any code using it must run after the service
	 * has connected.
	 */
	j downloaderService;

	/**
	 * Set when onStart runs before initDownload has created downloaderClient, so initDownload can
	 * connect the client itself afterwards.
	 */
	private boolean clientStartPending;

	/**
	 * Mirrors the resume button's enabled state through setResumeEnabled, and picks which service
	 * call the resume button makes.
	 */
	boolean paused;

	/**
	 * Starts at 0, so a first setState(0) changes nothing.
	 */
	private int currentState;

	private ImageButton resumeButton;

	private Button wifiSettingsButton;

	/**
	 * Stops the native libraries being loaded and the game activity being launched a second time.
	 */
	private boolean nativeActivityStarted = false;

	/**
	 * Horizontal translation of the pony image at layout time; the starting point of its progress
	 * animation.
	 */
	float ponyStartX;

	/**
	 * Records the new downloader state, shows or hides the dashboard depending
	 * on whether the state should be shown to the user, and updates the
	 * status text.
	 */
	private void setState(int newState) {
		// Repeated reports of the same state are ignored, leaving the panel and text as they are.
		if (currentState != newState) {
			boolean isNotifyUserState = h.b(newState);
			int dashboardVisibility = statusAndResume.getVisibility();
			if (isNotifyUserState) {
				if (dashboardVisibility == View.GONE) {
					statusAndResume.setVisibility(View.VISIBLE);
				}
			} else {
				if (dashboardVisibility == View.VISIBLE) {
					statusAndResume.setVisibility(View.GONE);
				}
			}
			currentState = newState;
			statusText.setText(h.a(newState));
		}
	}

	private void showErrorDialog(int titleId, int textId) {
		new AlertDialog.Builder(this)
		.setTitle(titleId)
		.setMessage(textId)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void reportError(String method, Throwable t) {
		showErrorDialog(R.string.error_lib_load_title, R.string.error_lib_load);
	}

	/**
	 * The same flag both enables the button and sets paused, so enabling resume also marks the
	 * download as paused.
	 */
	private void setResumeEnabled(boolean enabled) {
		paused = enabled;
		resumeButton.setEnabled(enabled);
	}

	private boolean startNativeActivity() {
		// Once the game has been started, later calls skip all checks and just return true.
		if (!nativeActivityStarted) {
			// First make sure we have the Google Play Services library
			// installed
			final int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (code != ConnectionResult.SUCCESS) {
				// The returned false keeps this activity open behind the Play Services error
				// dialog.
				GooglePlayServicesUtil.getErrorDialog(code, this, 0).show();
				return false;
			} else {
				try {
					// Load our libraries
					System.loadLibrary("fmodex");
					System.loadLibrary("fmodevent");
					// Any Throwable from the three loads, such as an UnsatisfiedLinkError, aborts
					// the launch before GameNativeActivity is started.
					System.loadLibrary("native-game");
				} catch (Throwable t) {
					reportError("load native libraries", t);
					return false;
				}
				try {
					// Launch the NativeActivity, which will run the game
					final Intent intent = new Intent(this, GameNativeActivity.class);
					startActivity(intent);
					nativeActivityStarted = true;
				} catch (Throwable t) {
					reportError("start native activity", t);
					return false;
				}
			}
		}
		return true;
	}

	private void setResumeImages(int resumeButtonImage, int updateTextImage) {
		final ImageButton resumeButton = (ImageButton) findViewById(R.id.resumeButton);
		resumeButton.setImageResource(resumeButtonImage);
		final ImageView updateText = (ImageView) findViewById(R.id.updateText);
		updateText.setImageResource(updateTextImage);
	}

	private boolean expansionFilesExist() {
		// Perform validation - if the file doesn't exist, we assume the
		// download has not completed.
		final int obbVersion = ZeusUtils.getApplicationMetaDataInt(this, "obbversion");
		// Holds a single entry built from the "obbversion" meta-data value, so the loop checks
		// exactly one file.
		final ConfigEntry[] configEntries = new ConfigEntry[] {
				new ConfigEntry(obbVersion),
		};
		for (final ConfigEntry configEntry : configEntries) {
			final String fileName = h.a(this, configEntry.isMain, configEntry.fileVersion);
			String filePath;
			final String commandLine = ZeusUtils.getApplicationMetaDataString(this, "commandline", "");
			// Regression runs look for the expansion file in the root of
			// external storage
			if (commandLine.contains("--regression")) {
				filePath = Environment.getExternalStorageDirectory().toString() + File.separator + fileName;
			} else {
				filePath = h.a(this, fileName);
			}
			final File outputFile = new File(filePath);
			// The first missing file makes the whole check fail.
			if (!outputFile.exists()) {
				return false;
			}
		}
		return true;
	}

	private void initDownload() {
		Intent launchIntent;
		try {
			launchIntent = this.getIntent();
			// Rebuilds an intent for this activity with the launch intent's action and categories,
			// so tapping the download notification reopens this screen.
			Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}

			// Build PendingIntent used to open this activity from
			// Notification
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					0, intentToLaunchThisActivityFromNotification,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Request to start the download
			int startResult = n.a(this, pendingIntent, GameDownloaderService.class);

			// A result of 0 leaves downloaderClient null and the activity showing only the error
			// dialog, whose button finishes it.
			if (startResult != 0) {
				downloaderClient = new d(this, GameDownloaderService.class);
			} else {
				showErrorDialog(R.string.error_expansion_load_title, R.string.error_expansion_load);
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Leaves the layout unset and downloaderClient null.
			return;
		}

		// Connect now if onStart ran before the client existed
		if (clientStartPending) {
			downloaderClient.a(this);
			clientStartPending = false;
		}

		// Set up client side UI
		setContentView(R.layout.main);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		statusText = (TextView) findViewById(R.id.statusText);
		percentageText = (TextView) findViewById(R.id.progressAsPercentage);
		statusAndResume = findViewById(R.id.statusAndResume);
		approveCellular = findViewById(R.id.approveCellular);
		resumeButton = (ImageButton) findViewById(R.id.resumeButton);
		wifiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
		ponyImage = (ImageView) findViewById(R.id.progressPony);
		ponyContainer = (ViewGroup) ponyImage.getParent();

		{
			final String locale = Locale.getDefault().toString();
			// Compares the first two characters of the locale, so "es_MX" and "es_ES" both give
			// "es" and use the Spanish images.
			final String lang = locale.substring(0, 2);
			// Chinese and French need an exact locale match; "fr_CA", for example, matches neither
			// FRANCE nor FRENCH and keeps the layout's default images.
			if (locale.equals(Locale.CHINA.toString())
					|| locale.equals(Locale.CHINESE.toString())
					|| locale.equals(Locale.TAIWAN.toString())
					|| locale.equals(Locale.SIMPLIFIED_CHINESE.toString())
					|| locale.equals(Locale.TRADITIONAL_CHINESE.toString())) {
				setResumeImages(R.drawable.resumebutton_up_zh,
						R.drawable.update_text_zh);
			} else if (lang.equals("es")) {
				// Spanish
				setResumeImages(R.drawable.resumebutton_up_es,
						R.drawable.update_text_es);
			} else if (locale.equals(Locale.FRANCE.toString())
					|| locale.equals(Locale.FRENCH.toString())) {
				setResumeImages(R.drawable.resumebutton_up_fr,
						R.drawable.update_text_fr);
			} else if (lang.equals("de")) {
				// German
				setResumeImages(R.drawable.resumebutton_up_de,
						R.drawable.update_text_de);
			} else if (lang.equals("pt")) {
				// Portuguese
				setResumeImages(R.drawable.resumebutton_up_pt,
						R.drawable.update_text_pt);
			} else if (locale.startsWith("ar_")) {
				// Arabic
				setResumeImages(R.drawable.resumebutton_up_ar,
						R.drawable.update_text_ar);
			}

			// setTranslationX needs API 11, so on older versions the pony is hidden rather than
			// animated.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.ponyStartX = this.ponyImage.getTranslationX();
			} else {
				this.ponyImage.setVisibility(View.GONE);
			}
		}

		// The dashboard starts hidden; setState and onDownloadStateChanged show it once a state
		// arrives.
		statusAndResume.setVisibility(View.GONE);

		resumeButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				// Pressing the button continues a paused download or pauses a running one, and then
				// flips the paused flag.
				if (paused) {
					downloaderService.c();
				} else {
					downloaderService.b();
				}
				setResumeEnabled(!paused);
			}
		});

		wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		final Button resumeOverCellularButton = (Button) findViewById(R.id.resumeOverCellular);
		resumeOverCellularButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				// Passes 1 to the service through a and then calls c, before hiding the cellular
				// panel.
				downloaderService.a(1);
				downloaderService.c();
				approveCellular.setVisibility(View.GONE);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void applyFullscreen() {
		// setSystemUiVisibility needs API 14; on older versions the window keeps its default
		// decorations.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(ZeusUtils.getSystemUiFlags());
		}
	}

	static final String[] requiredPermissions = new String[] {
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clientStartPending = false;
		applyFullscreen();

		// Check if our files exist - if they don't, initialize the downloader
		// and download them pronto
		// Otherwise, start the native activity, which does the real work
		if (!expansionFilesExist()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
					// The download then starts from onRequestPermissionsResult, which receives the
					// same request code 5757.
					ActivityCompat.requestPermissions(this, requiredPermissions, 5757);
				} else {
					initDownload();
				}
			} else {
				initDownload();
			}
		} else {
			// Start the native activity
			if (startNativeActivity()) {
				// Close this activity - the native activity has been started
				// and takes over from here
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The service proxy exists only after the service has connected.
		if (downloaderService != null) {
			downloaderService.b();
		}
		super.onDestroy();
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Example: b = 512 and a = 2048 give 0.25, so the text shows "25%".
		final float progressFraction = ((float) progress.b / (float) progress.a);

		// Shifting both values right by 8 divides them by 256 before the int cast; max and
		// progress keep the same ratio, so 2048 and 512 become 8 and 2.
		progressBar.setMax((int) (progress.a >> 8));
		progressBar.setProgress((int) (progress.b >> 8));
		percentageText.setText(Long.toString((long) (100.0f * progressFraction)) + "%");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The pony moves from ponyStartX to where its right edge meets the container's; with
			// start 0, container 500 and pony 100, the end is 400 and at 0.25 the offset is 100.
			final float ponyEndX = this.ponyContainer.getMeasuredWidth() - this.ponyImage.getMeasuredWidth();
			this.ponyImage.setTranslationX(this.ponyStartX + progressFraction * (ponyEndX - this.ponyStartX));
		}
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		int approvalState = 0;
		// setState may already have shown or hidden the dashboard; the block after the switch sets
		// its final visibility.
		setState(newState);
		boolean enableResume = true;
		boolean showDashboard = true;
		switch (newState) {

		case 1:
			enableResume = false;
			break;
		case 2:
		case 3:
			// Transient states - keep the dashboard hidden
			enableResume = false;
			showDashboard = false;
			break;
		case 4:
			enableResume = false;
			showDashboard = false;
			break;

		case 5:
			if (expansionFilesExist()) {
				if (startNativeActivity()) {
					finish();
				}
				return;
			}

			// With the file still missing after state 5, the status text is changed to state 19's
			// text and control falls into default, enabling resume.
			setState(19);
			// Fall through
		default:
			enableResume = true;
			break;

		case 7:
			enableResume = true;
			break;

		case 8:
		case 9:
			// Offer the user the option to continue over cellular
			approvalState = 1;
			enableResume = true;
			showDashboard = false;
			break;

		case 12:
		case 14:
			enableResume = true;
			break;

		case 16:
			// After the dialog, control falls into the next group, so 16 also enables resume and
			// hides the dashboard.
			showErrorDialog(
					R.string.download_failed_title,
					R.string.download_failed_message
			);
			// Fall through
		case 15:
		case 18:
		case 26:
			enableResume = true;
			showDashboard = false;
			break;

		}
		{
			// A nonzero approvalState, set only for states 8 and 9, shows the cellular panel and
			// always hides the dashboard.
			final boolean showUserControl = approvalState != 0;
			final boolean dashboardVisible = showDashboard && !showUserControl;
			// Visibility is set only when it differs from the wanted value.
			if (statusAndResume.getVisibility() != (dashboardVisible ? View.VISIBLE : View.GONE)) {
				statusAndResume.setVisibility(dashboardVisible ? View.VISIBLE : View.GONE);
			}
			if (approveCellular.getVisibility() != (showUserControl ? View.VISIBLE : View.GONE)) {
				approveCellular.setVisibility(showUserControl ? View.VISIBLE : View.GONE);
			}
		}
		setResumeEnabled(enableResume);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 5757) {
			// Since we only have one essential permission request, we don't
			// bother searching to guard against multiple requests.
			assert permissions.length == 0 || permissions[0] == requiredPermissions[0];
			// A denied permission, or an interrupted request with empty results, ends with a dialog
			// whose button closes the activity.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				showErrorDialog(R.string.error_expansion_load_title, R.string.error_expansion_denied);
			} else {
				initDownload();
			}
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		downloaderService = new f(m);
		// Needs downloaderClient to be non-null, which holds once initDownload has created it.
		downloaderService.a(downloaderClient.a());
	}

	@Override
	protected void onStart() {
		if (downloaderClient != null) {
			// Connects the client to this activity; onStop makes the matching b call.
			downloaderClient.a(this);
		} else {
			// initDownload reads this flag after it creates the client.
			clientStartPending = true;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (downloaderClient != null) {
			downloaderClient.b(this);
		}
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Fullscreen flags are applied again each time the window regains focus, for example
			// after a dialog or another app has covered it.
			applyFullscreen();
		}
	}
}
