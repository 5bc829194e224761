/*
 * Tests the tournament chooser screen under Robolectric. Each case seeds the app preferences with
 * a JSON array of tournament names and starts the activity with or without the choose-mode extra.
 * It then checks which tournament and mode end up stored and whether the tabs screen is launched
 * next. Other cases cover an offline start, a missing stored list, and how checkTournamentMode
 * derives a mode string from a tournament's JSON layout.
 */
package com.rendafen.zehlendorf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TurnierListTest extends AppTestBase {

	/**
	 * Builds the stored list as a JSON array string: the first name opens it with the bracket and
	 * later ones get a leading comma, so two ids give two quoted names in one array. Clearing the
	 * preferences first keeps earlier picks such as current_turnier from leaking into the case.
	 */
	private ChooseTurnierActivity list(boolean chooseTurnierMode, String... ids) throws Exception {
		StringBuilder names = new StringBuilder();
		for (String id : ids) {
			names.append(names.length() == 0 ? "[\"" : ",\"").append(choose(json(id))).append('"');
		}
		prefs(SplashActivity.APP_PREFS_NAME).edit().clear().putString("turnier_list", names + "]").commit();
		return start(ChooseTurnierActivity.class, new Intent().putExtra("chooseTurnierMode", chooseTurnierMode));
	}

	@Test
	public void tapStoresTournamentAndModeAndOpensTabs() throws Exception {
		ChooseTurnierActivity list = list(true, FINALRUNDE, LIGA);
		ListView listView = (ListView) list.findViewById(R.id.lv_ids);
		assertEquals(Arrays.asList(Arrays.asList("Zehlendorf-Cup 2026: E-Jugend mit Finalrunde"),
				Arrays.asList("Zehlendorf-Cup 2026: Hallenliga")), rows(listView));
		// With choose mode on, nothing is launched before a tap.
		assertNull(next(list));

		// Position 1 is the league tournament, second in the seeded order.
		click(listView, 1);

		assertEquals("Zehlendorf-Cup 2026: Hallenliga", prefs(SplashActivity.APP_PREFS_NAME).getString("current_turnier", ""));
		assertEquals("OneGroup_League", prefs(SplashActivity.APP_PREFS_NAME).getString("modus", ""));
		Intent tabs = next(list);
		assertEquals(SwipeTab.class.getName(), tabs.getComponent().getClassName());
		assertTrue(tabs.getBooleanExtra("chooseTurnierMode", false));
	}

	@Test
	public void withoutChooseModeTheFirstOpensAtOnce() throws Exception {
		// Without choose mode the first entry is picked at once, so KO is chosen over LIGA.
		ChooseTurnierActivity list = list(false, KO, LIGA);

		assertEquals("Zehlendorf-Cup 2026: Pokal K.-o.-Runde", prefs(SplashActivity.APP_PREFS_NAME).getString("current_turnier", ""));
		assertEquals("KOFinalOnly", prefs(SplashActivity.APP_PREFS_NAME).getString("modus", ""));
		assertEquals(SwipeTab.class.getName(), next(list).getComponent().getClassName());
	}

	@Test
	public void offlineListOpensOnlyStoredTournaments() throws Exception {
		offline();
		ChooseTurnierActivity list = list(false, KO);
		assertEquals(app.getString(R.string.fueraktuelleturnierdaten), ShadowToast.getTextOfLatestToast());
		assertEquals(SwipeTab.class.getName(), next(list).getComponent().getClassName());

		// Clearing the tournament preferences removes the stored data, so the offline activity
		// launches nothing and shows a dialog instead.
		prefs(SplashActivity.TURNIER_PREFS_NAME).edit().clear().commit();
		list = start(ChooseTurnierActivity.class, new Intent().putExtra("chooseTurnierMode", false));
		assertNull(next(list));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void withoutStoredListADialogCloses() {
		ChooseTurnierActivity list = start(ChooseTurnierActivity.class, new Intent());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.umherunterzuladen), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void modeFollowsTheTournamentStructure() throws Exception {
		ChooseTurnierActivity list = new ChooseTurnierActivity();
		// Each pair holds a fixture and its expected mode, and the fixture doubles as the
		// assertion message; VORGAENGER maps to the same mode as GRUPPEN.
		String[][] modes = {
				{ GRUPPEN, "nGroupsOnly" },
				{ FINALRUNDE, "2Groups,allPl,Final" },
				{ LIGA, "OneGroup_League" },
				{ KO, "KOFinalOnly" },
				{ EIN_TAG, "OneGroup_OneDay" },
				{ SIEGER_VERLIERER, "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches" },
				{ VORGAENGER, "nGroupsOnly" } };
		for (String[] mode : modes) {
			assertEquals(mode[0], mode[1], list.checkTournamentMode(json(mode[0])));
		}
		// These inline layouts carry no match data, so the group count alone selects the mode; two
		// groups with a finalGroups key give the variant that does not take over group results.
		String twoGroups = "{\"groups\":[{},{}],\"groupMatches\":[],\"finalGroups\":[],\"finalMatches\":[]}";
		assertEquals("TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches", list.checkTournamentMode(twoGroups));
		assertEquals("4Groups,Quarter-,Half-,Pl3,Final", list.checkTournamentMode("{\"groups\":[{},{},{},{}],\"groupMatches\":[],\"finalMatches\":[]}"));
		assertEquals("8Groups,Eights-,Quarter-,Half,Pl3,Final", list.checkTournamentMode("{\"groups\":[{},{},{},{},{},{},{},{}],\"groupMatches\":[],\"finalMatches\":[]}"));
		// Input that is not JSON yields an empty mode rather than an exception.
		assertEquals("", list.checkTournamentMode("leer"));
	}
}
