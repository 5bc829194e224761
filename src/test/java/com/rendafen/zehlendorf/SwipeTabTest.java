/*
 * Checks SwipeTab: its four tabs, back navigation and the actions on each page. The tab helper
 * selects a tab through the action bar. It then finds the page by the "android:switcher:<pager
 * id>:<position>" tag that FragmentPagerAdapter gives its fragments. open stores a tournament with
 * choose and keeps the ActivityController, so a test can later pause, stop and destroy the
 * activity.
 */
package com.rendafen.zehlendorf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SwipeTabTest extends AppTestBase {
	/**
	 * Kept so the invite test can end the activity while a task is still pending.
	 */
	private ActivityController<SwipeTab> controller;
	private SwipeTab tabs;

	private View tab(int position) {
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(position));
		settle();
		// The tag holds the pager id and position, so it finds the fragment attached for that tab.
		Fragment page = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return page.getView();
	}

	private void open(String id, boolean chooseTurnierMode) throws Exception {
		choose(json(id));
		controller = Robolectric.buildActivity(SwipeTab.class, new Intent().putExtra("chooseTurnierMode", chooseTurnierMode)).setup();
		tabs = controller.get();
		settle();
	}

	@Test
	public void tabsAndPagesStayInStep() throws Exception {
		open(GRUPPEN, true);
		ActionBar actionBar = tabs.getActionBar();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
		String[] titles = { "Info", "Spielplan", "Ort", "Mehr" };
		Class<?>[] pages = { WelcomeActivity.class, MatchgroupListActivity.class, TurnierortActivity.class, SettingsActivity.class };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], actionBar.getTabAt(i).getText());
			tab(i);
			// Selecting a tab moves the pager. Further down, moving the pager must select the tab,
			// so both stay in step.
			assertEquals(i, pager.getCurrentItem());
			assertEquals(pages[i], tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getClass());
		}
		pager.setCurrentItem(1);
		settle();
		assertEquals(1, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void backReturnsToTheListOrClosesTheApp() throws Exception {
		open(GRUPPEN, true);
		tabs.onBackPressed();
		Intent back = next(tabs);
		assertEquals(ChooseTurnierActivity.class.getName(), back.getComponent().getClassName());
		// In list mode, back returns to the existing list, and CLEAR_TOP drops the screens above
		// it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		open(GRUPPEN, false);
		tabs.onBackPressed();
		back = next(tabs);
		assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
		// Started without the list, back asks the splash to close the app. The extra's value
		// equals its own key.
		assertEquals(SplashActivity.CLOSE_APP, back.getStringExtra(SplashActivity.CLOSE_APP));
	}

	@Test
	public void infoShowsTheTournamentAndPutsItIntoTheCalendar() throws Exception {
		open(GRUPPEN, true);
		View info = tab(0);
		// texts follows the view tree in order. The heading shows the name after its
		// "Zehlendorf-Cup 2026: " prefix, while the calendar title below uses the full name.
		assertEquals(Arrays.asList("F-Jugend Gruppenturnier", "2026-05-09 10:00:00\nbis\n2026-05-09 12:00:00",
				"Sportplatz Am Waldrand\nWaldweg 12\n14163 Berlin", "Jugendabteilung Waldrand", "2026-05-09 10:00:00", "12",
				app.getString(R.string.turnierinkalender)), texts(info));

		info.findViewById(R.id.btn_turnierinkalender).performClick();
		Intent calendar = next(tabs);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		// Parsed in the default time zone with seconds, matching the stored start and end strings.
		assertEquals(format.parse("2026-05-09 10:00:00").getTime(), calendar.getLongExtra("beginTime", 0));
		assertEquals(format.parse("2026-05-09 12:00:00").getTime(), calendar.getLongExtra("endTime", 0));
		assertEquals("Zehlendorf-Cup 2026: F-Jugend Gruppenturnier", calendar.getStringExtra("title"));
		// The address lines from the page appear joined with ", " instead of line breaks.
		assertEquals("Sportplatz Am Waldrand, Waldweg 12, 14163 Berlin", calendar.getStringExtra("eventLocation"));

		info.findViewById(R.id.tipstarlogo1).performClick();
		Intent browser = next(tabs);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.turnierapp.example", browser.getDataString());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void withoutStoredDataInfoAsksForARestart() {
		// choose is not called, so no current tournament is stored, and the page asks for a
		// restart.
		tabs = start(SwipeTab.class, new Intent());
		assertEquals(app.getString(R.string.bitteneustarten), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void venueTabShowsTheMarker() throws Exception {
		open(GRUPPEN, true);
		List<String> shown = Arrays.asList("Karte (Platzhalter), Typ Hybrid, Zoom 18.0 auf 52.4336,13.259\n"
				+ "Marker 52.4336,13.259: Turniere Zehlendorf\nSportplatz Am Waldrand\nWaldweg 12\n14163 Berlin");
		assertEquals(shown, texts(tab(2).findViewById(R.id.map)));
		Fragment venue = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		Fragment map = venue.getChildFragmentManager().findFragmentById(R.id.map);
		assertNotNull(map);

		tab(0);
		assertEquals(shown, texts(tab(2).findViewById(R.id.map)));
		// assertSame shows that leaving the tab and coming back keeps the same child map fragment
		// instead of building a new one.
		assertSame(map, venue.getChildFragmentManager().findFragmentById(R.id.map));
	}

	@Test
	public void inviteAFriendSharesTheInvitation() throws Exception {
		open(GRUPPEN, true);
		View more = tab(3);
		more.findViewById(R.id.btn_settings_inviteFriend).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog shows while the invite task is pending. settle runs the task, which
		// closes it.
		assertTrue(progress.isShowing());
		settle();

		assertFalse(progress.isShowing());
		Intent chooser = next(tabs);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hallo, schau dir die App \"Turniere Zehlendorf\" an: Dort findest du Spielpläne, Ergebnisse und Tabellen unserer Turniere.",
				send.getStringExtra(Intent.EXTRA_TEXT));

		more.findViewById(R.id.btn_settings_inviteFriend).performClick();
		// The second task is still queued when the activity is destroyed. No chooser may start
		// afterwards.
		controller.pause().stop().destroy();
		settle();
		assertNull(next(tabs));
	}

	@Test
	public void inviteAFriendOfflineShowsToast() throws Exception {
		open(GRUPPEN, true);
		View more = tab(3);
		// Going offline after the page is built shows that the check happens at each tap.
		offline();
		more.findViewById(R.id.btn_settings_inviteFriend).performClick();
		settle();

		assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
		assertNull(next(tabs));
	}

	@Test
	public void contactWritesAMail() throws Exception {
		open(GRUPPEN, true);
		View more = tab(3);
		more.findViewById(R.id.btn_settings_Contact).performClick();

		Intent chooser = next(tabs);
		// A tap starts exactly one activity, the chooser.
		assertNull(next(tabs));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("Kontakt zur App \"Turniere Zehlendorf\"", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// From here on, an intent that no activity can handle fails to start, as on a device
		// without a mail app. The tap then shows the nomailclients toast.
		shadowOf(app).checkActivities(true);
		more.findViewById(R.id.btn_settings_Contact).performClick();
		assertEquals(app.getString(R.string.nomailclients), ShadowToast.getTextOfLatestToast());
	}
}
