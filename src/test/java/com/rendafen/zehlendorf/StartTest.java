/*
 * Covers the app's start through SplashActivity, the back button of the list and manual id entry
 * in ChooseIDActivity. The launch helper starts the manifest's launcher activity and advances the
 * paused main looper by 2 s so delayed start work runs. It then drains the background downloads.
 * Each test checks the stored preferences and the next started intent.
 */
package com.rendafen.zehlendorf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	/** Starts the manifest's launcher activity and lets its 2 s pass. */
	private SplashActivity launch(Intent intent) {
		SplashActivity splash = start(SplashActivity.class, intent);
		// The clock of the paused looper moves only when told. Without idleFor, work posted with a
		// delay would never run, and settle alone would not reach the downloads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
		return splash;
	}

	private Intent launcher() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This checks that the manifest's launch intent targets SplashActivity, so the tests start
		// the app the way a launcher does.
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void startDownloadsEveryTournamentAndOpensTheList() throws Exception {
		// An outdated entry. After the start it must be gone, so the start replaces the tournament
		// store instead of adding to it.
		prefs(SplashActivity.TURNIER_PREFS_NAME).edit().putString("Altes Turnier", "{}").commit();

		SplashActivity splash = launch(launcher());

		List<?> names = new Gson().fromJson(prefs(SplashActivity.APP_PREFS_NAME).getString("turnier_list", ""), List.class);
		assertEquals(7, names.size());
		assertEquals("Zehlendorf-Cup 2026: D-Jugend Sieger- & Verlierergruppe", names.get(5));
		assertEquals(json(SIEGER_VERLIERER), prefs(SplashActivity.TURNIER_PREFS_NAME).getString((String) names.get(5), ""));
		assertFalse(prefs(SplashActivity.TURNIER_PREFS_NAME).contains("Altes Turnier"));
		Intent list = next(splash);
		assertEquals(ChooseTurnierActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("chooseTurnierMode", false));
	}

	@Test
	public void failedDownloadsOpenTheStoredListOrClose() throws Exception {
		// Every download now fails. setUpApp copies the stubs again before the next test.
		for (File file : SERVED.listFiles()) {
			file.delete();
		}
		SplashActivity splash = launch(launcher());
		assertEquals(app.getString(R.string.turniernichtabrufbar), ShadowToast.getTextOfLatestToast());
		// With no stored list, a failed start closes the splash without starting anything.
		assertTrue(splash.isFinishing());
		assertNull(next(splash));

		// With a stored list, a failed start opens it and leaves the stored list and data
		// untouched.
		prefs(SplashActivity.APP_PREFS_NAME).edit().putString("turnier_list", "[\"A\"]").commit();
		prefs(SplashActivity.TURNIER_PREFS_NAME).edit().putString("A", "{}").commit();
		splash = launch(launcher());
		assertEquals(app.getString(R.string.turniernichtabrufbar), ShadowToast.getTextOfLatestToast());
		assertEquals(ChooseTurnierActivity.class.getName(), next(splash).getComponent().getClassName());
		assertEquals("[\"A\"]", prefs(SplashActivity.APP_PREFS_NAME).getString("turnier_list", ""));
		assertEquals("{}", prefs(SplashActivity.TURNIER_PREFS_NAME).getString("A", ""));
	}

	@Test
	public void offlineStartWithoutListShowsDialogThatCloses() {
		offline();
		SplashActivity splash = launch(launcher());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.keineinternetverbindung), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.umherunterzuladen), shadowOf(dialog).getMessage());
		// The dialog's only way on is to close the app.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(splash.isFinishing());
		assertNull(next(splash));
	}

	@Test
	public void offlineStartWithStoredListOpensItWithToast() {
		prefs(SplashActivity.APP_PREFS_NAME).edit().putString("turnier_list", "[\"A\"]").commit();
		offline();
		SplashActivity splash = launch(launcher());

		assertEquals(ChooseTurnierActivity.class.getName(), next(splash).getComponent().getClassName());
		assertEquals(app.getString(R.string.fueraktuelleturnierdaten), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnTheListRestartsSplashWhichCloses() {
		prefs(SplashActivity.APP_PREFS_NAME).edit().putString("turnier_list", "[\"A\"]").commit();
		ChooseTurnierActivity list = start(ChooseTurnierActivity.class, new Intent());

		list.onBackPressed();
		Intent close = next(list);
		assertEquals(SplashActivity.class.getName(), close.getComponent().getClassName());
		// CLEAR_TOP brings the existing splash to the front instead of stacking a new one. The
		// splash started this way finishes at once.
		assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		SplashActivity splash = launch(close);
		assertTrue(splash.isFinishing());
		assertNull(next(splash));
	}

	@Test
	public void enteredIdIsDownloadedAndOpened() throws Exception {
		ChooseIDActivity chooseId = start(ChooseIDActivity.class, new Intent());
		((EditText) chooseId.findViewById(R.id.et_id)).setText(LIGA);
		chooseId.findViewById(R.id.btn_id).performClick();
		settle();

		String name = "Zehlendorf-Cup 2026: Hallenliga";
		assertEquals(json(LIGA), prefs(SplashActivity.TURNIER_PREFS_NAME).getString(name, ""));
		assertEquals(Arrays.asList(name), new Gson().fromJson(prefs(SplashActivity.APP_PREFS_NAME).getString("turnier_list", ""), List.class));
		Intent list = next(chooseId);
		// The default is true, so a missing extra fails the check.
		assertFalse(list.getBooleanExtra("chooseTurnierMode", true));
		// In this mode the list screen starts SwipeTab directly and records the tournament as
		// current.
		Intent tabs = next(start(ChooseTurnierActivity.class, list));
		assertEquals(SwipeTab.class.getName(), tabs.getComponent().getClassName());
		assertEquals(name, prefs(SplashActivity.APP_PREFS_NAME).getString("current_turnier", ""));
	}

	@Test
	public void idWithoutTournamentShowsToast() {
		ChooseIDActivity chooseId = start(ChooseIDActivity.class, new Intent());
		// The field stays empty, so no tournament comes back and only the failure toast appears.
		chooseId.findViewById(R.id.btn_id).performClick();
		settle();

		assertEquals(app.getString(R.string.turniernichtabrufbar), ShadowToast.getTextOfLatestToast());
		assertNull(next(chooseId));
	}
}
