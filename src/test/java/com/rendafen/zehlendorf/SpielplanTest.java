/*
 * Checks the schedule screens against tournament JSON taken from the stub files. The screens are
 * the schedule tab of SwipeTab and SingleMatchgroupActivity. Each test stores a tournament with
 * choose, opens a screen and reads its list rows and rank table as plain strings. The helpers
 * matches, table and columns share the screen field, so table and columns always read the screen
 * opened last. Further tests cover the calendar dialog of a match and the refresh button against
 * the test server.
 */
package com.rendafen.zehlendorf;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpielplanTest extends AppTestBase {
	/**
	 * Only matches assigns this field. Call matches before table or columns.
	 */
	private SingleMatchgroupActivity screen;

	/** Opens the match screen as a row of the schedule overview does. */
	private List<List<String>> matches(String json, int gruppe, String titel) throws Exception {
		choose(json);
		// The Gruppe and Titel extras copy what an overview row sends. The first test checks those
		// pairs.
		screen = start(SingleMatchgroupActivity.class, new Intent().putExtra("Gruppe", gruppe).putExtra("Titel", titel));
		return rows((ListView) screen.findViewById(R.id.lv_singlematchgroup));
	}

	/** The rank table's rows as rank and team. */
	private List<String> table() {
		ListView table = (ListView) screen.findViewById(R.id.listview_grouptable);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getAdapter().getCount(); i++) {
			// Each adapter item is read as a map with rank and team keys, not as a rendered row.
			// The result is independent of the row layout.
			Map<?, ?> row = (Map<?, ?>) table.getAdapter().getItem(i);
			rows.add(row.get("rank") + ". " + row.get("team"));
		}
		return rows;
	}

	/** Which header columns of the rank table show. */
	private String columns() {
		StringBuilder shown = new StringBuilder();
		// These are seven header views, and only visible ones add their first text. "Sp Tore Diff
		// Pkt S U N" against "Sp Tore Pkt S U N" shows that the Diff column was hidden.
		for (int id : new int[] { R.id.tv_sp, R.id.tv_t, R.id.tv_td, R.id.tv13, R.id.tv14, R.id.tv15, R.id.tv16 }) {
			if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.append(texts(screen.findViewById(id)).get(0)).append(' ');
			}
		}
		return shown.toString().trim();
	}

	@Test
	public void overviewRowsFollowTheModeAndOpenTheMatchScreen() throws Exception {
		// Each case pairs a tournament id with the first text of every overview row that its mode
		// should produce.
		Object[][] cases = {
				{ GRUPPEN, asList("Gruppe A", "B", "Alle Spiele") },
				{ FINALRUNDE, asList("Gruppe A", "Gruppe B", "Finalrunde", "Alle Spiele") },
				{ SIEGER_VERLIERER, asList("Gruppe A", "Gruppe B", "Siegergruppe", "Verlierergruppe", "Alle Spiele") },
				{ LIGA, asList("Tabelle", "Spieltag 1 (2026-05-09)", "Spieltag 2 (2026-05-16)") },
				{ KO, asList("Zu den Spielen") },
				{ EIN_TAG, asList("Zu den Spielen") } };
		List<String> opened = new ArrayList<String>();
		for (Object[] c : cases) {
			choose(json((String) c[0]));
			SwipeTab tabs = start(SwipeTab.class, new Intent());
			// Tab 1 holds MatchgroupListActivity, the schedule overview.
			tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(1));
			settle();
			ListView overview = (ListView) tabs.findViewById(R.id.listview_grouplist);
			List<String> rows = new ArrayList<String>();
			for (List<String> row : rows(overview)) {
				rows.add(row.get(0));
			}
			assertEquals(c[1], rows);
			for (int i = 0; i < rows.size(); i++) {
				// Every row is tapped. Each tap must start one activity, or the next line's intent
				// is null.
				click(overview, i);
				Intent intent = next(tabs);
				assertEquals(SingleMatchgroupActivity.class.getName(), intent.getComponent().getClassName());
				// 9 is a default that appears in no expected entry, so a missing Gruppe extra
				// shows up as a mismatch.
				opened.add(intent.getIntExtra("Gruppe", 9) + " " + intent.getStringExtra("Titel"));
			}
		}
		// Reading the numbers: groups count from 0, Finalrunde is -1, the league Tabelle is -2,
		// match days count from 1, and Alle Spiele and Spielübersicht use 0.
		assertEquals(asList("0 Gruppe A", "1 B", "0 Alle Spiele", "0 Gruppe A", "1 Gruppe B", "-1 Finalrunde", "0 Alle Spiele",
				"0 Gruppe A", "1 Gruppe B", "2 Siegergruppe", "3 Verlierergruppe", "0 Alle Spiele",
				"-2 Tabelle", "1 Spieltag 1 (2026-05-09)", "2 Spieltag 2 (2026-05-16)", "0 Spielübersicht", "0 Spielübersicht"), opened);
	}

	@Test
	public void groupShowsItsMatchesAndRankTable() throws Exception {
		// A row reads date and time as dd.MM.yy HH:mm, then "  |  " and the match label, then team
		// 1, the two scores, team 2 and the court.
		assertEquals(asList(asList("09.05.26 10:00  |  Spiel 1", "SV Grünau", "2", "1", "FC Waldrand", "Platz 1")),
				matches(json(GRUPPEN), 0, "Gruppe A"));
		assertEquals(asList("1. SV Grünau", "2. FC Waldrand"), table());
		assertEquals("Sp Tore Diff Pkt S U N", columns());
	}

	@Test
	public void unplayedMatchShowsDashAndAbsentColumnsHide() throws Exception {
		assertEquals(asList(asList("09.05.26 10:15  |  Spiel 2", "TSV Seeblick", "-", "-", "BSC Kiefer", "Feld 2")),
				matches(json(GRUPPEN), 1, "B"));
		assertEquals("Sp Tore Pkt S U N", columns());
		// A team without played matches still gets zeros and "0:0" goals, in the order of the
		// header columns.
		assertEquals(asList("1", "TSV Seeblick", "0", "0:0", "0", "0", "0", "0"), rows((ListView) screen.findViewById(R.id.listview_grouptable)).get(0));

		// The second call replaces screen, so the next checks apply to the one-day tournament.
		matches(json(EIN_TAG), 0, "Spielübersicht");
		assertEquals(asList("1. FC Waldrand", "2. TSV Seeblick", "3. SV Grünau", "4. Nachrücker"), table());
		assertEquals("Sp Pkt S U N", columns());
	}

	@Test
	public void finalRoundNamesTeamsByGroupsAndFinals() throws Exception {
		assertEquals(asList(
				asList("10.05.26 11:00  |  Halbfinale 1", "FC Waldrand", "2", "0", "BSC Kiefer", "Platz 1"),
				asList("10.05.26 11:00  |  Halbfinale 2", "1. aus Gruppe B", "-", "-", "2. aus Gruppe A", "Platz 2"),
				asList("10.05.26 12:00  |  Spiel um Platz 3", "2. aus Halbfinale 1", "-", "-", "2. aus Halbfinale 2", "Platz 1"),
				asList("10.05.26 12:30  |  Finale", "1. aus Halbfinale 1", "-", "-", "1. aus Halbfinale 2", "Platz 1")),
				matches(json(FINALRUNDE), -1, "Finalrunde"));
		assertEquals(asList("1. FC Waldrand", "2. BSC Kiefer", "3. SC Mühlenfeld", "4. TSV Seeblick"), table());
		// The final round table shows none of the seven header columns, so columns returns an
		// empty string.
		assertEquals("", columns());

		List<List<String>> ko = matches(json(KO), 0, "Spielübersicht");
		assertEquals(asList("17.05.26 10:00  |  Viertelfinale 1", "FC Waldrand", "2", "1", "SC Mühlenfeld", "Platz 1"), ko.get(0));
		assertEquals(asList("17.05.26 11:30  |  Finale", "1. aus Viertelfinale 1", "-", "-", "1. aus Viertelfinale 2", "Platz 1"), ko.get(3));
	}

	@Test
	public void finalMatchNamesEachTeamByItsOwnMapping() throws Exception {
		// Both sources are empty objects, so each team's name can only come from its own Mapping
		// string. The expected scores are empty strings, not "-".
		String json = "{\"name\":\"Abschluss\",\"teams\":[],\"courts\":[{\"name\":\"Platz 1\"}],\"finalRankTable\":[],\"finalMatches\":["
				+ "{\"displayId\":1,\"finalMapping\":\"PL1\",\"courtId\":0,\"dateAndTime\":\"2026-06-01 10:00:00\","
				+ "\"sourceTeam1\":\"{}\",\"sourceTeam1Mapping\":\"Sieger Gruppe A\",\"sourceTeam2\":\"{}\",\"sourceTeam2Mapping\":\"Sieger Gruppe B\"}]}";

		assertEquals(asList(asList("01.06.26 10:00  |  Finale", "Sieger Gruppe A", "", "", "Sieger Gruppe B", "Platz 1")),
				matches(json, 0, "Spielübersicht"));
	}

	@Test
	public void matchDayAllMatchesAndLeagueTable() throws Exception {
		List<List<String>> day = matches(json(LIGA), 2, "Spieltag 2 (2026-05-16)");
		assertEquals(asList("16.05.26 18:00  |  Spiel 3", "16.05.26 18:30  |  Spiel 4"), asList(day.get(0).get(0), day.get(1).get(0)));
		assertEquals(2, day.size());
		assertEquals(View.GONE, screen.findViewById(R.id.tableLayout1).getVisibility());

		// The Tabelle entry (-2) yields no match rows and hides the match list. Only the league
		// table is filled.
		assertEquals(asList(), matches(json(LIGA), -2, "Tabelle"));
		assertEquals(View.GONE, screen.findViewById(R.id.lv_singlematchgroup).getVisibility());
		assertEquals(asList("1. FC Waldrand", "2. TSV Seeblick", "3. BSC Kiefer", "4. SV Grünau"), table());

		// Alle Spiele lists every match of the tournament and hides the rank table.
		assertEquals(6, matches(json(FINALRUNDE), 0, "Alle Spiele").size());
		assertEquals(View.GONE, screen.findViewById(R.id.tableLayout1).getVisibility());
	}

	@Test
	public void finalGroupShowsItsMatchesAndTable() throws Exception {
		assertEquals(asList(asList("24.05.26 11:00  |  Spiel 4", "SC Mühlenfeld", "-", "-", "TSV Seeblick", "Feld 2")),
				matches(json(SIEGER_VERLIERER), 3, "Verlierergruppe"));
		assertEquals(asList("1. SC Mühlenfeld", "2. TSV Seeblick"), table());

		// Removing an earlier group match shifts the positions in groupMatches. The same match
		// must still appear, so the screen must not pick it by array position.
		JSONObject fewerGroupMatches = new JSONObject(json(SIEGER_VERLIERER));
		fewerGroupMatches.getJSONArray("groupMatches").remove(1);
		assertEquals("24.05.26 11:00  |  Spiel 4", matches(fewerGroupMatches.toString(), 3, "Verlierergruppe").get(0).get(0));
	}

	@Test
	public void teamsFromAPredecessorAreNamedByRankAndGroup() throws Exception {
		List<List<String>> fed = matches(json(VORGAENGER), 0, "Endrunde");
		// Teams from a predecessor tournament are named as rank, group and that tournament's name.
		// The test also expects a toast saying a predecessor was not found.
		assertEquals(asList("1. aus Gruppe A (F-Jugend)", "1. aus Gruppe A (Vorgängerturnier 2)"), asList(fed.get(0).get(1), fed.get(0).get(4)));
		assertEquals(asList("1. aus Gruppe B (F-Jugend)", "1. aus Gruppe B (Vorgängerturnier 2)"), asList(fed.get(1).get(1), fed.get(1).get(4)));
		assertEquals("Vorgängerturnier nicht gefunden", ShadowToast.getTextOfLatestToast());

		// Prepends a team named Gastmannschaft to teams. The rows then change as the assertions
		// below record.
		fed = matches(json(VORGAENGER).replace("\"teams\": [", "\"teams\": [{\"name\": \"Gastmannschaft\"},"), 0, "Endrunde");
		assertEquals(asList("Gastmannschaft", "1. aus Gruppe B (F-Jugend)"), asList(fed.get(0).get(1), fed.get(0).get(4)));
		assertEquals(asList("1. aus Gruppe A (F-Jugend)", "1. aus Gruppe A (Vorgängerturnier 2)"), asList(fed.get(1).get(1), fed.get(1).get(4)));
	}

	@Test
	public void tappedMatchGoesIntoTheCalendar() throws Exception {
		matches(json(GRUPPEN), 0, "Gruppe A");
		click((ListView) screen.findViewById(R.id.lv_singlematchgroup), 0);
		// Tapping a match first asks in a dialog. Only the positive button starts the calendar
		// intent.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.spielinkalender), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		Intent calendar = next(screen);
		// Parsed in the default time zone, like the expected event. The end is 12 minutes later,
		// for example 10:00 to 10:12.
		long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-05-09 10:00").getTime();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals(begin, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(begin + 12 * 60 * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Platz 1", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("SV Grünau gegen FC Waldrand", calendar.getStringExtra("title"));
	}

	@Test
	public void refreshDownloadsTheTournamentsAgain() throws Exception {
		// The stored copy says 5 while the server says 2, so the refresh result is visible in the
		// score column.
		matches(json(GRUPPEN).replace("\"score1\": 2", "\"score1\": 5"), 0, "Gruppe A");
		ListView list = (ListView) screen.findViewById(R.id.lv_singlematchgroup);
		assertEquals("5", rows(list).get(0).get(2));

		screen.findViewById(R.id.btn_aktualisieren).performClick();
		settle();
		assertEquals("2", rows(list).get(0).get(2));
		assertEquals(app.getString(R.string.spieldatenaktualisiert), ShadowToast.getTextOfLatestToast());
		// The refresh downloads both ids that choose stored in id_list and rebuilds turnier_list
		// from their names.
		assertEquals("[\"Zehlendorf-Cup 2026: F-Jugend Gruppenturnier\",\"Zehlendorf-Cup 2026: Hallenliga\"]",
				prefs(SplashActivity.APP_PREFS_NAME).getString("turnier_list", ""));

		// With one id gone, the refresh still succeeds with a shorter list and closes its progress
		// dialog.
		new File(SERVED, LIGA + ".json").delete();
		screen.findViewById(R.id.btn_aktualisieren).performClick();
		settle();
		assertEquals("[\"Zehlendorf-Cup 2026: F-Jugend Gruppenturnier\"]", prefs(SplashActivity.APP_PREFS_NAME).getString("turnier_list", ""));
		assertEquals(app.getString(R.string.spieldatenaktualisiert), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no id left, the refresh fails. The stored JSON and the shown score keep the last
		// downloaded state.
		new File(SERVED, GRUPPEN + ".json").delete();
		screen.findViewById(R.id.btn_aktualisieren).performClick();
		settle();
		assertEquals(app.getString(R.string.turniernichtabrufbar), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(json(GRUPPEN), prefs(SplashActivity.TURNIER_PREFS_NAME).getString("Zehlendorf-Cup 2026: F-Jugend Gruppenturnier", ""));
		assertEquals("2", rows(list).get(0).get(2));

		// Offline, the menu refresh only shows the no-connection toast. clickMenuItem returns true
		// when the item was handled.
		offline();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_refresh));
		settle();
		assertEquals(app.getString(R.string.keineinternetverbindung), ShadowToast.getTextOfLatestToast());
	}
}
