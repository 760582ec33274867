/*
 * Robolectric tests of GameDownloaderActivity. They cover the storage permission request, the
 * screen shown for each download state and progress message, the buttons, the locale-specific
 * images, the alarm receiver, and the launch path into GameNativeActivity. setUp installs the gms
 * package and binds GameDownloaderService, so the activity's client connects to a service instance
 * set up in-process. Messages reach the activity through its private downloaderClient field, read
 * by reflection. Each step idles the main looper so that posted handling has run before the
 * assertions.
 */
package com.talvarix.ponytrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.a.n;
import com.google.android.vending.expansion.downloader.h;
import com.google.android.vending.expansion.downloader.k;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameDownloaderActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The only permission the tests grant or answer. Its position matches the single entry in the
	 * grant-result arrays passed below.
	 */
	private static final String[] PERMS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Before
	public void setUp() {
		setPlayServices(true);
		// Binding to GameDownloaderService returns the binder of a service that Robolectric set
		// up, so the activity connects without a separate service process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GameDownloaderService.class),
				Robolectric.setupService(GameDownloaderService.class).onBind(null));
	}

	/**
	 * Adding or removing a bare PackageInfo with this package name is enough to switch the
	 * activity between its two paths, as the last test shows.
	 */
	private void setPlayServices(boolean installed) {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		if (installed) {
			shadowOf(app.getPackageManager()).installPackage(gms);
		} else {
			shadowOf(app.getPackageManager()).removePackage(gms.packageName);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void placeExpansionFile() throws Exception {
		// Creates an empty file at the path built by h.a, making its parent folders first.
		// assertTrue fails the test if a file was already there.
		File file = new File(h.a(app, h.a(app, true, 1)));
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
	}

	private static GameDownloaderActivity create() {
		// setup() runs create, start and resume, and the idle afterwards lets posted work such as
		// the service connection run.
		GameDownloaderActivity a = Robolectric.buildActivity(GameDownloaderActivity.class).setup().get();
		idle();
		return a;
	}

	/** Starts the activity with storage permission granted: the download screen, connected. */
	private GameDownloaderActivity start() {
		// The permission is granted before create, so the activity skips the request and goes
		// straight to the download screen.
		shadowOf(app).grantPermissions(PERMS);
		return create();
	}

	/** Sends to the client's Messenger what Google Play's download service would. */
	private static void send(GameDownloaderActivity a, int what, int arg1, Bundle data) throws Exception {
		// The field is private and is reached by name, so renaming downloaderClient breaks every
		// test that sends a message.
		Field client = GameDownloaderActivity.class.getDeclaredField("downloaderClient");
		client.setAccessible(true);
		// what and arg1 carry the message type and the state. arg2 is unused and left at 0.
		Message m = Message.obtain(null, what, arg1, 0);
		m.setData(data);
		((k) client.get(a)).a().send(m);
		idle();
	}

	private static void state(GameDownloaderActivity a, int state) throws Exception {
		send(a, n.MSG_STATE, state, new Bundle());
	}

	private String status(GameDownloaderActivity a) {
		return ((TextView) a.findViewById(R.id.statusText)).getText().toString();
	}

	private String stateText(int state) {
		return app.getString(h.a(state));
	}

	private static int visibility(GameDownloaderActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String startedActivity(GameDownloaderActivity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		// Returns the class name of an explicit intent, the action of an implicit one such as the
		// Wi-Fi settings intent, or null when nothing was started.
		return started == null ? null : started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
	}

	@Test
	public void storagePermissionIsRequestedAndItsAnswerDecides() {
		GameDownloaderActivity denied = create();
		// The test answers with the same request code that the activity used when it asked.
		assertEquals(5757, shadowOf(denied).getLastRequestedPermission().requestCode);
		denied.onRequestPermissionsResult(5757, PERMS, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(app.getString(R.string.error_expansion_denied), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(denied.isFinishing());
		// An interrupted request answers with empty arrays, and that counts as a denial.
		create().onRequestPermissionsResult(5757, new String[0], new int[0]);
		assertEquals(app.getString(R.string.error_expansion_denied), dialogMessage());

		GameDownloaderActivity granted = create();
		granted.onRequestPermissionsResult(5757, PERMS, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		// A granted answer starts the download service.
		assertEquals(GameDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The service answered the client's registration: the licence check refused (15)
		assertEquals(stateText(15), status(granted));
		assertTrue(granted.findViewById(R.id.resumeButton).isEnabled());
		assertEquals(View.GONE, visibility(granted, R.id.statusAndResume));
	}

	@Test
	public void noDownloadStartedShowsLoadError() {
		// With n.DELIVERED already set to 1 in the prefs, the activity starts no service and shows
		// the load error instead.
		app.getSharedPreferences(n.PREFS, 0).edit().putInt(n.DELIVERED, 1).commit();
		start();
		assertEquals(app.getString(R.string.error_expansion_load), dialogMessage());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void stateChangesDriveTheScreen() throws Exception {
		GameDownloaderActivity a = start();
		// State 8 shows the cellular approval panel and hides the status group. State 16 then
		// hides that panel and opens the failure dialog.
		state(a, 8);
		assertEquals(View.VISIBLE, visibility(a, R.id.approveCellular));
		assertEquals(View.GONE, visibility(a, R.id.statusAndResume));
		state(a, 16);
		assertEquals(app.getString(R.string.download_failed_message), dialogMessage());
		assertEquals(View.GONE, visibility(a, R.id.approveCellular));

		// Without the expansion file, state 5 shows the text for state 19 and keeps the activity
		// open. The same state with the file in place starts the game and finishes the activity.
		state(a, 5);
		assertEquals(stateText(19), status(a));
		assertEquals(View.VISIBLE, visibility(a, R.id.statusAndResume));
		assertFalse(a.isFinishing());

		placeExpansionFile();
		state(a, 5);
		assertEquals(GameNativeActivity.class.getName(), startedActivity(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void progressMovesBarTextAndPony() throws Exception {
		GameDownloaderActivity a = start();
		Bundle progress = new Bundle();
		// 512 MiB total with 128 MiB done is 25%. The bar's max and progress are these byte counts
		// shifted right by 8: 536870912 >> 8 = 2097152 and 134217728 >> 8 = 524288.
		progress.putLong(n.KEY_TOTAL, 512L << 20);
		progress.putLong(n.KEY_DONE, 128L << 20);
		send(a, n.MSG_PROGRESS, 0, progress);
		ProgressBar bar = a.findViewById(R.id.progressBar);
		assertEquals(2097152, bar.getMax());
		assertEquals(524288, bar.getProgress());
		assertEquals("25%", ((TextView) a.findViewById(R.id.progressAsPercentage)).getText().toString());
		View pony = a.findViewById(R.id.progressPony);
		// The pony's track is its parent's width minus its own width, so at 25% it sits a quarter
		// of the way along.
		float track = ((View) pony.getParent()).getMeasuredWidth() - pony.getMeasuredWidth();
		assertTrue(track > 0);
		assertEquals(track / 4, pony.getTranslationX(), 0.01f);
	}

	@Test
	public void controlsCommandTheDownload() throws Exception {
		GameDownloaderActivity a = start();
		View resume = a.findViewById(R.id.resumeButton);
		// Successive clicks alternate between continue and pause, and the button's enabled state
		// alternates with them.
		resume.performClick(); // continue
		assertFalse(resume.isEnabled());
		resume.performClick(); // pause
		assertTrue(resume.isEnabled());
		idle();
		assertEquals(stateText(7), status(a));
		resume.performClick(); // continue: the licence check refuses again
		idle();
		assertEquals(stateText(15), status(a));

		a.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, startedActivity(a));

		state(a, 8);
		a.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, visibility(a, R.id.approveCellular));
		idle();
		// Approving cellular stores 1 under n.FLAGS, then the download retries, and the status
		// again shows the text for state 15.
		assertEquals(1, app.getSharedPreferences(n.PREFS, 0).getInt(n.FLAGS, 0));
		assertEquals(stateText(15), status(a));
	}

	@Test
	public void resumeImagesFollowTheLocale() {
		// The default locale is global JVM state, so it is saved here and restored in finally to
		// keep other tests unaffected.
		Locale saved = Locale.getDefault();
		// Each row holds a locale, the expected update-text drawable and the expected
		// resume-button drawable. Canadian French expects the default drawables.
		Object[][] cases = {
				{ Locale.TAIWAN, R.drawable.update_text_zh, R.drawable.resumebutton_up_zh },
				{ new Locale("es", "MX"), R.drawable.update_text_es, R.drawable.resumebutton_up_es },
				{ Locale.CANADA_FRENCH, R.drawable.update_text, R.drawable.resumebutton_up },
				{ new Locale("ar", "EG"), R.drawable.update_text_ar, R.drawable.resumebutton_up_ar },
		};
		try {
			for (Object[] c : cases) {
				Locale.setDefault((Locale) c[0]);
				GameDownloaderActivity a = start();
				assertEquals(c[0].toString(), c[1], resId(a, R.id.updateText));
				assertEquals(c[0].toString(), c[2], resId(a, R.id.resumeButton));
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	private static int resId(GameDownloaderActivity a, int id) {
		// Reads the resource id from which the ImageView's drawable was created.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void alarmRestartsTheDownloadService() {
		// An empty Intent is enough for the receiver to start the download service.
		new GameAlarmReceiver().onReceive(app, new Intent());
		assertEquals(GameDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Started as Android's launcher starts it, with the expansion file and Play services there: the game runs. */
	@Test
	public void launchStartsTheGame() throws Exception {
		placeExpansionFile();
		// Launched as the launcher would launch it, with the expansion file present, the activity
		// hands off to GameNativeActivity and finishes.
		GameDownloaderActivity launched = Robolectric.buildActivity(GameDownloaderActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		assertEquals(GameNativeActivity.class.getName(), startedActivity(launched));
		assertTrue(launched.isFinishing());
	}

	@Test
	public void expansionFilePresentWithoutPlayServicesShowsItsDialog() throws Exception {
		placeExpansionFile();
		setPlayServices(false);
		GameDownloaderActivity missing = create();
		// Without the gms package a dialog shows, and the activity neither starts the game nor
		// finishes.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(startedActivity(missing));
		assertFalse(missing.isFinishing());
	}
}
