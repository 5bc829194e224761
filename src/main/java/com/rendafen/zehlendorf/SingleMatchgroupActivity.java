/*
 * Shows the matches and the standings table of one group, of the final round or of every match in
 * a tournament. The tournament is stored as JSON text in the turnierData preferences. onCreate
 * reads the group number from the intent and the mode from appData, then hands the cached JSON to
 * getSpieleFromJSON. That method fills the match list adapter and, as a side effect, builds the
 * rank table adapter and hides columns the data lacks. The refresh button and the menu item start
 * MyAsyncTask_alleTurniereLaden. That task downloads every tournament id, replaces the cache with
 * the tournaments that came in, each under its name, and then runs the same parse again. Tapping
 * a match offers to open a calendar entry built from the texts of that row.
 */
package com.rendafen.zehlendorf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one match group. Its fields carry state between onCreate, the parse in
 * getSpieleFromJSON and the refresh task, so the order of those calls matters.
 */
public class SingleMatchgroupActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private Context context;
	private ListView lv;
	private ProgressDialog pd;
	private SharedPreferences appData;
	private SharedPreferences turnierData;
	/**
	 * Key of the tournament being shown. It is read from appData under "current_turnier" and used
	 * as the key into turnierData.
	 */
	private String current_turnier;
	private List<Spiel> soccer_games;
	private ArrayList<String> id_list;
	private ArrayList<String> turniername_list;
	private SingleMatchgroupGroupGamesAdapter adapter;
	/**
	 * The match being filled in by the current loop pass. It is added to soccer_games at the end
	 * of each pass and replaced by a new instance on the next one.
	 */
	private Spiel spiel;
	private Menu optionsMenu;
	/**
	 * Written as a side effect inside the filter conditions of the group-match loop: first with
	 * the match's groupId, then with its matchDay.
	 */
	private int groupId;
	private Button btn_aktualisieren;
	/**
	 * Selects what is shown. Values 0 and 1 pick a group rank table. Values above 1 are reduced by
	 * 2 during parsing to pick a final rank table. -1 selects finalRankTable, and -2 hides the
	 * match list and uses the first nested rank table. getSpieleFromJSON changes this field, so it
	 * must be re-read from the intent before parsing again.
	 */
	private int spielgruppe;
	private HashMap<String, String> mapping;
	private String modus;
	private String text;
	private ArrayList<String> groupnames;
	/**
	 * Length of a group match in minutes, taken from groupMatchDuration. It stays 0 when that key
	 * is missing, which makes the calendar entry's end equal its start.
	 */
	private int duration;
	private ArrayList<Bitmap> logo_strings;
	/**
	 * True only for the OneGroup_League mode. It changes which rank table is chosen and skips the
	 * per-group table branch.
	 */
	private Boolean liga;
	private ListView listview_grouptable;
	/**
	 * The tv_ views are header cells of the visible table. The gt_ views come from a separately
	 * inflated copy of the row layout, whose visibility each row of the table copies. Both sets
	 * are hidden together whenever a column is absent from the data.
	 */
	private TextView tv_pkt, tv_n, tv_t, tv_td, tv_u, tv_sp, tv_s, gt_pkt, gt_n,
			gt_t, gt_td, gt_u, gt_sp, gt_s;
	private TableRow tableRow1;
	private TableLayout tableLayout1;
	private String TURNIER_PREFS_ID = "current_turnier";
	/**
	 * JSON keys for the two tip values of a match. When they are missing, the match shows "-".
	 */
	private String TAG_TIPM1 = "match_team_1_bet";
	private String TAG_TIPM2 = "match_team_2_bet";
	private String TURNIER_PREFS_MODUS = "modus";
	public static final String APP_PREFS_NAME = "appData";
	/**
	 * Group letters for predecessor groups that have no own names. It is indexed by the group
	 * number from a team's source, so it covers group indexes 0 to 12 only.
	 */
	private ArrayList<String> alphabet = new ArrayList();
	public static final String TURNIER_PREFS_NAME = "turnierData";
	private HashMap<String, String> ubersetzungsdatei = new HashMap<String, String>();
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	public static final String APP_PREFS_MODUS = "modus";

	/**
	 * Wires up views and listeners, then reads stored preferences, so the layout must be set
	 * before any findViewById call. The order matters: the mode switch may overwrite spielgruppe
	 * and liga, and both must be set before showOfflineData parses the cached tournament.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);
		setContentView(R.layout.activity_matchesofgroups);

		Intent intent = getIntent();
		text = intent.getStringExtra("Titel");
		// A missing "Gruppe" extra gives 5. The parser then treats that as final rank table index
		// 3 when both rank table lists exist.
		spielgruppe = intent.getIntExtra("Gruppe", 5);

		this.btn_aktualisieren = ((Button) findViewById(R.id.btn_aktualisieren));

		this.tableRow1 = ((TableRow) findViewById(R.id.tableRow1));
		this.tv_sp = ((TextView) findViewById(R.id.tv_sp));
		this.tv_t = ((TextView) findViewById(R.id.tv_t));
		this.tv_td = ((TextView) findViewById(R.id.tv_td));
		this.tv_pkt = ((TextView) findViewById(R.id.tv13));
		this.tv_s = ((TextView) findViewById(R.id.tv14));
		this.tv_u = ((TextView) findViewById(R.id.tv15));
		this.tv_n = ((TextView) findViewById(R.id.tv16));
		this.btn_aktualisieren.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated only to reach the gt_ cells. The layout is never attached to the screen here;
		// SimpleAdapter inflates its own rows from the same layout, and each row copies the
		// visibility of these cells.
		View grouptableItem = inflater.inflate(
				R.layout.activity_grouptable_item, null);

		this.gt_pkt = ((TextView) grouptableItem.findViewById(R.id.gt_pkt));
		this.gt_s = ((TextView) grouptableItem.findViewById(R.id.gt_s));
		this.gt_u = ((TextView) grouptableItem.findViewById(R.id.gt_u));
		this.gt_n = ((TextView) grouptableItem.findViewById(R.id.gt_n));
		this.gt_sp = ((TextView) grouptableItem.findViewById(R.id.gt_sp));
		this.gt_t = ((TextView) grouptableItem.findViewById(R.id.gt_t));
		this.gt_td = ((TextView) grouptableItem.findViewById(R.id.gt_td));

		this.alphabet.add("A");
		this.alphabet.add("B");
		this.alphabet.add("C");
		this.alphabet.add("D");
		this.alphabet.add("E");
		this.alphabet.add("F");
		this.alphabet.add("G");
		this.alphabet.add("H");
		this.alphabet.add("I");
		this.alphabet.add("J");
		this.alphabet.add("K");
		this.alphabet.add("L");
		this.alphabet.add("M");

		SharedPreferences file = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		// The tournament ids to download on refresh, stored by another screen as a Gson JSON array
		// of strings.
		String id_list_JSON = file.getString("id_list", "leer");
		this.id_list = new Gson().fromJson(id_list_JSON,
				new TypeToken<ArrayList<String>>() {
				}.getType());

		// Reset to false on every create. Only the OneGroup_League case below switches it on.
		this.liga = false;

		getActionBar().setTitle(this.text);

		this.lv = ((ListView) findViewById(R.id.lv_singlematchgroup));
		this.listview_grouptable = ((ListView) findViewById(R.id.listview_grouptable));
		this.tableLayout1 = ((TableLayout) findViewById(R.id.tableLayout1));

		// In -2 mode only the standings are shown, so the match list is removed from the layout.
		if (this.spielgruppe == -2) {
			this.lv.setVisibility(View.GONE);
		}

		this.context = this;

		// Each tap reads location, time and both team names straight from the tapped row's text
		// views, not from the Spiel objects.
		this.lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final String kalender_spielort = ((TextView) view
						.findViewById(R.id.spiel_ort)).getText().toString();
				// Keeps the first 14 characters, exactly the length of "dd.MM.yy HH:mm", which is
				// the shape fixDateAndTimeString puts at the start of each match date text.
				final String kalender_spielzeit = ((TextView) view
						.findViewById(R.id.betView_text_t2)).getText()
						.toString().substring(0, 14);
				final String kalender_team1 = ((TextView) view
						.findViewById(R.id.spiele_m1)).getText().toString();
				final String kalender_team2 = ((TextView) view
						.findViewById(R.id.spiele_m2)).getText().toString();

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					public void onClick(DialogInterface dialog, int which) {
						// The positive case falls through into the empty negative case, which has
						// no further effect.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							SimpleDateFormat formatter = new SimpleDateFormat(
									"dd.MM.yy HH:mm");
							try {
								// A text that does not match the pattern throws ParseException. It
								// is only printed, and no calendar screen opens.
								long millis = formatter.parse(kalender_spielzeit)
										.getTime();
								System.out.println("Date in milli :: " + millis);
								// ACTION_EDIT with the event item type opens the device calendar's
								// event editor prefilled with these extras. Nothing is written to
								// the calendar until the user saves.
								Intent intent = new Intent(Intent.ACTION_EDIT);
								intent.setType("vnd.android.cursor.item/event");
								intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
										millis);
								intent.putExtra(CalendarContract.Events.EVENT_LOCATION,
										kalender_spielort);
								intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
										millis + duration * 60 * 1000);
								intent.putExtra("title", kalender_team1
										+ " gegen " + kalender_team2);
								startActivity(intent);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						case DialogInterface.BUTTON_NEGATIVE:
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SingleMatchgroupActivity.this.context);
				builder.setMessage(
						getResources().getString(R.string.spielinkalender))
						.setPositiveButton(
								getResources().getString(R.string.ja),
								dialogClickListener)
						.setNegativeButton(
								getResources()
										.getString(R.string.abbrechen),
								dialogClickListener).show();
			}
		});

		this.cd = new ConnectionDetector(getApplicationContext());

		this.appData = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);

		this.turnierData = getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);

		// "leer" is the fallback when no mode was stored, and it matches none of the cases below.
		this.modus = this.appData.getString(APP_PREFS_MODUS, "leer");

		// Only two modes change state here; all other listed modes keep the defaults.
		switch (this.modus) {

		case "KOFinalOnly":
			// KO-only tournaments show the final rank table
			this.spielgruppe = -1;
			break;

		case "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches":
			break;

		case "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches":
			break;

		case "OneGroup_League":
			// League mode hides the table layout unless the screen is in -2 mode, where the
			// standings are the only content.
			this.liga = true;
			if (spielgruppe != -2) {
			this.tableLayout1.setVisibility(View.GONE);
			}
			break;

		case "OneGroup_OneDay":
			break;

		case "nGroupsOnly":
			break;

		case "2Groups,allPl,Final":
			break;

		case "2Groups,Half-,allPl,Final":
			break;

		case "2Groups,Quarter-,Half-,allPl,Final":
			break;

		case "4Groups,Quarter-,Half-,Pl3,Final":
			break;

		case "8Groups,Eights-,Quarter-,Half,Pl3,Final":
			break;

		case "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final":
			break;
		}

		// The "Alle Spiele" title also turns off group filtering in the parser, so every match is
		// listed and the standings header is hidden.
		if (text.equals("Alle Spiele")){
			this.tableLayout1.setVisibility(View.GONE);
		}

		this.current_turnier = this.appData.getString(this.TURNIER_PREFS_ID,
				"leer");

		String turnierJSON = this.turnierData.getString(current_turnier,
				"leer");

		// "leer" means the tournament is not cached under current_turnier, so nothing is parsed
		// and the user only gets a hint.
		if (turnierJSON.equals("leer")) {
			Toast.makeText(this.context,
					getResources().getString(R.string.bitteneustarten),
					Toast.LENGTH_SHORT).show();
		} else {
			showOfflineData(turnierJSON);
		}
	}

	/**
	 * Keeps the menu so setRefreshActionButtonState can later find the refresh item.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Swaps the refresh item's view for an indeterminate progress layout while loading and
	 * restores it afterwards. Before the menu exists, optionsMenu is null and the call does
	 * nothing.
	 */
	public void setRefreshActionButtonState(final boolean refreshing) {
		if (this.optionsMenu != null) {
			final MenuItem refreshItem = this.optionsMenu.findItem(R.id.menu_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.btn_aktualisieren:
			refresh();
			break;
		}
	}

	/**
	 * Checks connectivity first. Without a connection only a toast is shown and the cache stays as
	 * it is.
	 */
	public void refresh() {
		this.isInternetPresent = this.cd
				.isConnectingToInternet();
		if (this.isInternetPresent) {
			setRefreshActionButtonState(true);
			new MyAsyncTask_alleTurniereLaden().execute();
		} else {
			Toast.makeText(this.context,
					getResources().getString(R.string.keineinternetverbindung),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a fresh adapter from the parsed matches. The rank table list is filled inside
	 * getSpieleFromJSON itself.
	 */
	public void showOfflineData(String JSONString_turnierDaten) {
		this.adapter = new SingleMatchgroupGroupGamesAdapter(this.context,
				getSpieleFromJSON(JSONString_turnierDaten));
		this.lv.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Parses one tournament JSON into the list of matches for the current spielgruppe and, as a
	 * side effect, fills the rank table ListView. It also sets duration, logo_strings, groupId and
	 * possibly spielgruppe. "teams" and "courts" are required; the other arrays default to empty
	 * when absent. Any JSONException ends the parse early, and the matches collected up to that
	 * point are returned.
	 */
	public List<Spiel> getSpieleFromJSON(String data) {
		this.soccer_games = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(data);

			// Filled from "predecessors" when present. Team sources refer into it by their
			// "predecessor" index.
			JSONArray predecessor_jsonArray = new JSONArray();

			JSONArray groupmatches_jsonArray = new JSONArray("[]");

			JSONArray groups_jsonArray = new JSONArray("[]");

			if (jsonObject.has("groupMatchDuration")) {
				this.duration = jsonObject.getInt("groupMatchDuration");
			}

			if (jsonObject.has("groupMatches")) {
				groupmatches_jsonArray = jsonObject.getJSONArray("groupMatches");
			}

			if (jsonObject.has("groups")) {
				groups_jsonArray = jsonObject.getJSONArray("groups");
				}

			JSONArray finalmatches_jsonArray = new JSONArray("[]");

			if (jsonObject.has("finalMatches")) {
				finalmatches_jsonArray = jsonObject
						.getJSONArray("finalMatches");
				}

			JSONArray teams_jsonArray = jsonObject.getJSONArray("teams");

			if (jsonObject.has("predecessors")) {
				JSONArray cachepredecessors_jsonArray = jsonObject.getJSONArray("predecessors");

				// Looks up whether the first predecessor tournament is cached under its name. If
				// it is not, only a toast is shown and parsing continues.
				String predecessor_TurnierJSON = this.turnierData.getString(cachepredecessors_jsonArray.getJSONObject(0).getString("name"), "leer");

				predecessor_jsonArray = jsonObject
						  .getJSONArray("predecessors");

				if (predecessor_TurnierJSON.equals("leer")) {
					Toast.makeText(this.context,
							"Vorgängerturnier nicht gefunden", Toast.LENGTH_SHORT)
							.show();
				}
				else {

					new JSONObject(predecessor_TurnierJSON);

				}
			}

			JSONArray courts_jsonArray = jsonObject.getJSONArray("courts");

			JSONArray groupranktables_jsonArray = new JSONArray("[]");

			if (jsonObject.has("groupRankTables")) {
				groupranktables_jsonArray = jsonObject
						.getJSONArray("groupRankTables");
			}

			JSONArray finalranktables_jsonArray = new JSONArray("[]");

			if (jsonObject.has("finalRankTables")) {
				finalranktables_jsonArray = jsonObject
						.getJSONArray("finalRankTables");
			}

			JSONArray ranktable_jsonArray;
			int check;

			// Picks ranktable_jsonArray and check. check is 1 only when a final rank table is
			// selected, and it makes the match loop read from finalMatches.
			if (spielgruppe != -1) {

				if (jsonObject.has("finalRankTables") && jsonObject.has("groupRankTables")) {

					// groups above 1 refer to the final rank tables
					if (spielgruppe > 1) {

						check = 1;
						// Reduces the field itself, not a local copy. For example, Gruppe 3
						// becomes index 1 into finalRankTables. From here on, the match filter
						// below compares against 1.
						spielgruppe = spielgruppe-2;
						ranktable_jsonArray = finalranktables_jsonArray
								.getJSONArray(spielgruppe);
					}
					else {
						check = 0;
						ranktable_jsonArray = groupranktables_jsonArray
								.getJSONArray(spielgruppe);
					}
				}

				else{

					check = 0;

				if (this.liga) {
					// In league mode the whole groupRankTables array is kept. The -2 branch later
					// reads its first element, and the per-group branch is skipped.
					ranktable_jsonArray = jsonObject.getJSONArray("groupRankTables");
				} else {
					// A tournament fed by predecessors that has a single finalRankTable shows that
					// table instead of a group table.
					if (jsonObject.has("predecessors") && jsonObject.has("finalRankTable")) {
						ranktable_jsonArray = jsonObject.getJSONArray("finalRankTable");
					} else {
						ranktable_jsonArray = groupranktables_jsonArray.getJSONArray(spielgruppe);
					}
				}
			}
			}
			else {
				check = 0;
				ranktable_jsonArray = jsonObject
						.getJSONArray("finalRankTable");
			}


			ArrayList<String> mannschaftsName = new ArrayList();
			ArrayList<String> feedM = new ArrayList();
			this.logo_strings = new ArrayList();
			ArrayList<String> austragungsort = new ArrayList();
			// A 1x1 ARGB bitmap set as the flag of a team without a logoId, or in several branches
			// when no connection is reported.
			Bitmap blankFlag = Bitmap.createBitmap(1, 1,
					Bitmap.Config.ARGB_8888);

			// Collects names in team order, with HTML entities resolved, so a team id is an index
			// into mannschaftsName and into feedM, which holds each team's "source" text or "".
			for (int i = 0; i < teams_jsonArray.length(); i++) {
				JSONObject json2 = (JSONObject) teams_jsonArray.get(i);
				mannschaftsName.add(Html.fromHtml(json2.getString("name"))
						.toString());
				if (json2.has("source")) {
					feedM.add(Html.fromHtml(json2.getString("source")).toString());
				} else {
					feedM.add("");
				}
			}

			for (int i = 0; i < courts_jsonArray.length(); i++) {
				JSONObject json2 = (JSONObject) courts_jsonArray.get(i);
				// A court without a name is labelled "Feld" plus its displayId. The list index
				// must equal a match's courtId.
				if (json2.has("name")) {
				austragungsort.add(Html.fromHtml(json2.getString("name"))
						.toString());
				}
				else {
					austragungsort.add(Html.fromHtml(
							"Feld " + json2.getString("displayId"))
							.toString());
					}
			}

			// When check is 1, the loop runs over finalMatches, otherwise over groupMatches.
			for (int i = 0; i < (check != 0 ? finalmatches_jsonArray : groupmatches_jsonArray).length(); i++) {
				JSONObject json2;
				if (check != 0) {
					json2 = (JSONObject) finalmatches_jsonArray.get(i);
				} else {
					json2 = (JSONObject) groupmatches_jsonArray.get(i);
				}

				// A match passes if it has no groupId, if its groupId equals spielgruppe, or if
				// the title is "Alle Spiele". For example, with spielgruppe 0, a match with
				// groupId 1 is skipped. The assignment inside the condition stores the match's
				// groupId in the field.
				if ((!json2.has("groupId"))

				|| ((this.spielgruppe == (this.groupId = json2.getInt("groupId"))) || (text.equals("Alle Spiele"))))

				{
					// A second filter on matchDay uses the same spielgruppe. A match that has both
					// keys must match on both to be listed.
					if ((!json2.has("matchDay"))

					|| ((this.spielgruppe == (this.groupId = json2.getInt("matchDay"))) || (text.equals("Alle Spiele"))))
					{
						spiel = new Spiel();
						spiel.setId(json2.getInt("displayId"));
						// The date text is the formatted time followed by the spielheader string
						// and the displayId.
						spiel.setSpielDatum(fixDateAndTimeString(json2
								.getString("dateAndTime"))
								+ getResources().getString(R.string.spielheader)
								+ json2.getString("displayId"));
						spiel.setAustragungsOrt(austragungsort
								.get(json2.getInt("courtId")));
						spiel.setGruppe("");

						// An id beyond the team list gets the spielfrei label. A sourceTeam1 value
						// or the team1Id branch below runs afterwards and overwrites it.
						if ((json2.has("team1Id")) && (json2.getInt("team1Id") >= mannschaftsName.size())) {
							spiel.setMannschaftName1(getResources().getString(
									R.string.spielfrei));
						}

						if (json2.has("sourceTeam1")) {
							spiel.setMannschaftName1(json2.getString("sourceTeam1"));
						}

						if (json2.has("team1Id")) {

							// An empty team name marks a team fed from a predecessor tournament.
							// Its source, read from feedM by team id, is parsed for predecessor,
							// rank and group.
							if ((mannschaftsName.get(json2.getInt("team1Id"))).equals("")) {

								String feed1M = feedM.get(json2.getInt("team1Id"));
								JSONObject feed1M_jsonObject = new JSONObject(feed1M);
								// Shows the predecessor as a 1-based number. For example,
								// predecessor 0 with rank 2 in group 1, without own group names,
								// gives "2. aus Gruppe B (Vorgängerturnier 1)".
								int pred_plusone = feed1M_jsonObject.getInt("predecessor") + 1;
								int pred = feed1M_jsonObject.getInt("predecessor");
								String name_sub1;

								// Predecessors with own group names use the name from their groups
								// array. When a shortName exists, it replaces the numbered label
								// in the brackets.
								if (    predecessor_jsonArray.getJSONObject(pred).getBoolean("hasOwnGroupNames")) {

								if (predecessor_jsonArray.getJSONObject(pred).has("shortName")) {
										String vtname_kurz = predecessor_jsonArray.getJSONObject(pred).getString("shortName");
										name_sub1 = feed1M_jsonObject.getString("rank")
												+ ". aus "
												+ predecessor_jsonArray.getJSONObject(pred)
														.getJSONArray("groups")
														.getJSONObject(feed1M_jsonObject.getInt("group"))
														.getString("name")
												+ " (" + vtname_kurz + ")";
									} else {

										name_sub1 = feed1M_jsonObject.getString("rank")
												+ ". aus "
												+ predecessor_jsonArray.getJSONObject(pred)
														.getJSONArray("groups")
														.getJSONObject(feed1M_jsonObject.getInt("group"))
														.getString("name")
												+ " (Vorgängerturnier "
												+ String.valueOf(pred_plusone) + ")";
									}
								} else {
									name_sub1 = feed1M_jsonObject.getString("rank")
											+ ". aus Gruppe "
											+ this.alphabet.get(feed1M_jsonObject.getInt("group"))
											+ " (Vorgängerturnier "
											+ String.valueOf(pred_plusone) + ")";
								}
								spiel.setMannschaftName1(name_sub1);
							} else {

								spiel.setMannschaftName1(mannschaftsName.get(json2.getInt("team1Id")));
							}
						}
						// optString gives an empty text when no score is present, so unplayed
						// matches show no goals.
						spiel.setToreM1(json2.optString("score1"));

						if ((json2.has("team2Id")) && (json2.getInt("team2Id") >= mannschaftsName.size())) {
							spiel.setMannschaftName2(getResources().getString(R.string.spielfrei));
						}

						if (json2.has("sourceTeam2")) {
							spiel.setMannschaftName2(json2.getString("sourceTeam2"));
						}

						if (json2.has("team2Id")) {
							if ((mannschaftsName.get(json2.getInt("team2Id"))).equals("")) {
								String feed2M = feedM.get(json2.getInt("team2Id"));
								JSONObject feed2M_jsonObject = new JSONObject(feed2M);
								int pred_plusone = feed2M_jsonObject.getInt("predecessor") + 1;
								int pred = feed2M_jsonObject.getInt("predecessor");
								String name_sub2;
								if (predecessor_jsonArray.getJSONObject(pred).getBoolean("hasOwnGroupNames")) {
									if (    predecessor_jsonArray.getJSONObject(pred).has("shortName")) {
										String vtname_kurz = predecessor_jsonArray.getJSONObject( pred).getString("shortName");
										name_sub2 = feed2M_jsonObject.getString("rank")
												+ ". aus "
												+ predecessor_jsonArray.getJSONObject( pred)
														.getJSONArray("groups")
														.getJSONObject(feed2M_jsonObject.getInt("group"))
														.getString("name")
												+ " (" + vtname_kurz + ")";
									} else {

										name_sub2 = feed2M_jsonObject.getString("rank") + ". aus " + predecessor_jsonArray.getJSONObject(pred)
														.getJSONArray("groups")
														.getJSONObject(feed2M_jsonObject.getInt("group"))
														.getString("name") + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
									}
								} else {
									name_sub2 = feed2M_jsonObject.getString("rank") + ". aus Gruppe " + this.alphabet.get(feed2M_jsonObject.getInt("group")) + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
								}
								spiel.setMannschaftName2(name_sub2);
							} else {
								spiel.setMannschaftName2(mannschaftsName.get(json2.getInt("team2Id")));
							}
						}
						spiel.setToreM2(json2.optString("score2"));
						// Tips default to "-" when the JSON lacks them.
						spiel.setPlayerTippMannschaft1(json2.optString(this.TAG_TIPM1, "-"));
						spiel.setPlayerTippMannschaft2(json2.optString(this.TAG_TIPM2, "-"));
						spiel.setPoints("");
						if ((json2.has("team1Id")) && (json2.getInt("team1Id") < mannschaftsName.size())) {
							JSONObject json = (JSONObject) teams_jsonArray.get(json2.getInt("team1Id"));
							if (json.has("logoId")) {
								// Logos are cached in turnierData as Base64 text keyed by logoId.
								// An empty lookup leaves the flag unset rather than using the
								// blank bitmap.
								String flag = this.turnierData.getString(json.getString("logoId"), "");
								if (!flag.equalsIgnoreCase("")) {
									byte[] imageAsBytes = Base64.decode(flag.getBytes(), Base64.DEFAULT);
									Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
									spiel.setFlagge1(bitmap);
								}
							} else {
								spiel.setFlagge1(blankFlag);
							}
						}
						if ((json2.has("team2Id")) && (json2.getInt("team2Id") < mannschaftsName.size())) {
							JSONObject json = (JSONObject) teams_jsonArray.get(json2.getInt("team2Id"));
							// For team 2 the connection is checked before each lookup. Without a
							// connection the blank bitmap is used even when a cached logo exists.
							this.isInternetPresent = this.cd.isConnectingToInternet();
							if ((json.has("logoId")) && (this.isInternetPresent)) {
								String flag = this.turnierData.getString(json.getString("logoId"), "");
								if (!flag.equalsIgnoreCase("")) {
									byte[] imageAsBytes = Base64.decode(flag.getBytes(), Base64.DEFAULT);
									Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
									spiel.setFlagge2(bitmap);
								}
							} else {
								spiel.setFlagge2(blankFlag);
							}
						}

						this.soccer_games.add(this.spiel);
					}
				}
			}

			// Final matches are added after the group matches, so they appear below them in the
			// list.
			for (int i = 0; i < finalmatches_jsonArray.length(); i++) {

				JSONObject json2 = (JSONObject) finalmatches_jsonArray.get(i);

				// Final matches are included in -1 and -2 mode, for tournaments with predecessors,
				// and for "Alle Spiele". Otherwise the loop only walks the array.
				if ((this.spielgruppe == -1) || (this.spielgruppe == -2) || (jsonObject.has("predecessors")) || (text.equals("Alle Spiele"))) {
					this.spiel = new Spiel();
					this.spiel.setId(json2.getInt("displayId"));


					if (json2.has("finalMapping")) {
						// PL1 is checked before the general PL test so the final gets its own
						// header. Otherwise the text after the two-letter prefix is the place or
						// round number. For example, "PL3" gives "Spiel um Platz 3" and "QF2"
						// gives "Viertelfinale 2".
						if (json2.getString("finalMapping").equals("PL1")) {
							this.spiel.setSpielDatum(fixDateAndTimeString(json2.getString("dateAndTime")) + "  |  Finale");
						} else if ((json2.getString("finalMapping").contains("PL")) && (!json2.getString("finalMapping").equals("PL1"))) {
							String spielheader = "Spiel um Platz " + json2.getString("finalMapping").substring(2);
							this.spiel.setSpielDatum(fixDateAndTimeString(json2.getString("dateAndTime")) + "  |  " + spielheader);
						} else if (json2.getString("finalMapping").contains("SF")) {
							String spielheader = "Halbfinale " + json2.getString("finalMapping").substring(2);
							this.spiel.setSpielDatum(fixDateAndTimeString(json2.getString("dateAndTime")) + "  |  " + spielheader);
						} else if (json2.getString("finalMapping").contains("RF")) {
							String spielheader = "Kleines Halbfinale " + json2.getString("finalMapping").substring(2);
							this.spiel.setSpielDatum(fixDateAndTimeString(json2.getString("dateAndTime")) + "  |  " + spielheader);
						} else if (json2.getString("finalMapping").contains("QF")) {
							String spielheader = "Viertelfinale " + json2.getString("finalMapping").substring(2);
							this.spiel.setSpielDatum(fixDateAndTimeString(json2.getString("dateAndTime")) + "  |  " + spielheader);
						} else {
							// Any other mapping code is shown unchanged after the separator.
							this.spiel.setSpielDatum(fixDateAndTimeString(json2.getString("dateAndTime")) + "  |  " + json2.getString("finalMapping"));
						}
					} else {
						this.spiel.setSpielDatum(fixDateAndTimeString(json2.getString("dateAndTime")) + getResources().getString(R.string.spielheader) + json2.getString("displayId"));
					}
					this.spiel.setAustragungsOrt(austragungsort.get(json2.getInt("courtId")));
					if (json2.has("team1Id")) {
						if ((mannschaftsName.get(json2.getInt("team1Id"))).equals("")) {
							String feed1M = feedM.get(json2.getInt("team1Id"));
							JSONObject feed1M_jsonObject = new JSONObject(feed1M);
							int pred_plusone = feed1M_jsonObject.getInt("predecessor") + 1;
							int pred = feed1M_jsonObject.getInt("predecessor");
							String name_sub1;
							if (predecessor_jsonArray.getJSONObject(pred).getBoolean("hasOwnGroupNames")) {
								if (predecessor_jsonArray.getJSONObject(pred).has("shortName")) {
									String vtname_kurz = predecessor_jsonArray.getJSONObject(pred).getString("shortName");
									name_sub1 = feed1M_jsonObject.getString("rank") + ". aus " + predecessor_jsonArray.getJSONObject(pred)
									.getJSONArray("groups")
									.getJSONObject(feed1M_jsonObject.getInt("group"))
									.getString("name") + " (" + vtname_kurz + ")";
								} else {
									name_sub1 = feed1M_jsonObject.getString("rank") + ". aus " + predecessor_jsonArray.getJSONObject(pred)
									.getJSONArray("groups")
									.getJSONObject(feed1M_jsonObject.getInt("group"))
									.getString("name") + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
								}
							} else {
								name_sub1 = feed1M_jsonObject.getString("rank") + ". aus Gruppe " + this.alphabet.get(feed1M_jsonObject.getInt("group")) + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
							}
							this.spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(name_sub1));
						} else {
							this.spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(mannschaftsName.get(json2.getInt("team1Id"))));
						}
					} else {
						// A final match without team1Id takes its label from sourceTeam1. That
						// value is itself JSON text naming a previous final round, or a rank and a
						// group.
						String feed1M = json2.getString("sourceTeam1");
						JSONObject feed1M_jsonObject = new JSONObject(feed1M);
						if (feed1M_jsonObject.has("final")) {
							String name_sub1;
							// These are separate ifs, not else-if, so when a code contains several
							// tags the last matching one sets the name.
							if (feed1M_jsonObject.getString("final").contains("SF")) {
								name_sub1 = feed1M_jsonObject.getString("rank") + ". aus Halbfinale " + feed1M_jsonObject.getString("final").substring(2);
								this.spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(name_sub1));
							}
							if (feed1M_jsonObject.getString("final").contains("RF")) {
								name_sub1 =  feed1M_jsonObject.getString("rank") + ". aus kl. Halbfinale " + feed1M_jsonObject.getString("final").substring(2);
								this.spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(name_sub1));
							}
							if (feed1M_jsonObject.getString("final").contains("QF")) {
								name_sub1 =  feed1M_jsonObject.getString("rank") + ". aus Viertelfinale " + feed1M_jsonObject.getString("final").substring(2);
								this.spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(name_sub1));
							}
						} else if ((feed1M_jsonObject.has("rank")) && (feed1M_jsonObject.has("group"))) {
							// The group number indexes the current tournament's groups array. The
							// label uses the group's name, or its displayId when there is no name.
							// For example, rank 1 in a group named X gives "1. aus X".
							JSONObject group1_jsonObject = (JSONObject) groups_jsonArray.get(feed1M_jsonObject.getInt("group"));
							String name_sub1;
							if (group1_jsonObject.has("name")) {
							 name_sub1 = feed1M_jsonObject.getString("rank") + ". aus " + group1_jsonObject.getString("name");
							}
							else {
							 name_sub1 = feed1M_jsonObject.getString("rank") + ". aus " + group1_jsonObject.getString("displayId");
							}
							this.spiel.setMannschaftName1(name_sub1);
						} else {
							// With neither a final nor a rank and group, the mapping text is shown
							// with HTML entities resolved.
							this.spiel.setMannschaftName1(StringEscapeUtils.unescapeHtml4(json2.getString("sourceTeam1Mapping")));
						}
					}
					this.spiel.setToreM1(json2.optString("score1"));
					if (json2.has("team2Id")) {
						if ((mannschaftsName.get(json2.getInt("team2Id"))).equals("")) {
							String feed2M = feedM.get(json2.getInt("team2Id"));
							JSONObject feed2M_jsonObject = new JSONObject(feed2M);
							int pred_plusone = feed2M_jsonObject.getInt("predecessor") + 1;
							int pred = feed2M_jsonObject.getInt("predecessor");
							String name_sub2;
							if (predecessor_jsonArray.getJSONObject(pred).getBoolean("hasOwnGroupNames")) {
								if (predecessor_jsonArray.getJSONObject(pred).has("shortName")) {
									String vtname_kurz = predecessor_jsonArray.getJSONObject(pred).getString("shortName");
									name_sub2 = feed2M_jsonObject.getString("rank") + ". aus " + predecessor_jsonArray.getJSONObject(pred)
									.getJSONArray("groups")
									.getJSONObject(feed2M_jsonObject.getInt("group"))
									.getString("name") + " (" + vtname_kurz + ")";
								} else {
									name_sub2 = feed2M_jsonObject.getString("rank") + ". aus " + predecessor_jsonArray.getJSONObject(pred)
									.getJSONArray("groups")
									.getJSONObject(feed2M_jsonObject.getInt("group"))
									.getString("name") + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
								}
							} else {
								name_sub2 = feed2M_jsonObject.getString("rank") + ". aus Gruppe " + this.alphabet.get(feed2M_jsonObject.getInt("group")) + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
							}
							this.spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(name_sub2));
						} else {
							this.spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(mannschaftsName.get(json2.getInt("team2Id"))));
						}
					}
					else {
						String feed2M = json2.getString("sourceTeam2");
						JSONObject feed2M_jsonObject = new JSONObject(feed2M);
						if (feed2M_jsonObject.has("final")) {
							String name_sub2;
							if (feed2M_jsonObject.getString("final").contains("SF")) {
								name_sub2 = feed2M_jsonObject.getString("rank") + ". aus Halbfinale " + feed2M_jsonObject.getString("final").substring(2);
								this.spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(name_sub2));
							}
							if (feed2M_jsonObject.getString("final").contains("QF")) {
								name_sub2 = feed2M_jsonObject.getString("rank") + ". aus Viertelfinale " + feed2M_jsonObject.getString("final").substring(2);
								this.spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(name_sub2));
							}
							if (feed2M_jsonObject.getString("final").contains("RF")) {
								name_sub2 =  feed2M_jsonObject.getString("rank") + ". aus kl. Halbfinale " + feed2M_jsonObject.getString("final").substring(2);
								this.spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(name_sub2));
							}
						} else if ((feed2M_jsonObject.has("rank")) && (feed2M_jsonObject.has("group"))) {
							JSONObject group2_jsonObject = (JSONObject) groups_jsonArray.get(feed2M_jsonObject.getInt("group"));
							String name_sub2;
							if (group2_jsonObject.has("name")) {
							 name_sub2 = feed2M_jsonObject.getString("rank") + ". aus " + group2_jsonObject.getString("name");
							}
							else {
							 name_sub2 = feed2M_jsonObject.getString("rank") + ". aus " + group2_jsonObject.getString("displayId");
							}
							this.spiel.setMannschaftName2(name_sub2);
						} else {
							this.spiel.setMannschaftName2(StringEscapeUtils.unescapeHtml4(json2.getString("sourceTeam2Mapping")));
						}
					}
					this.spiel.setToreM2(json2.optString("score2"));
					this.spiel.setPlayerTippMannschaft1(json2.optString(this.TAG_TIPM1, "-"));
					this.spiel.setPlayerTippMannschaft2(json2.optString(this.TAG_TIPM2, "-"));
					this.spiel.setPoints("");
					if (json2.has("team1Id")) {
						JSONObject json = (JSONObject) teams_jsonArray.get(json2.getInt("team1Id"));
						// This connection result is reused for team 2 below, so both flags in a
						// final match depend on one check.
						this.isInternetPresent = this.cd.isConnectingToInternet();
						if ((json.has("logoId")) && (this.isInternetPresent)) {
							String flag = this.turnierData.getString(json.getString("logoId"), "");
							if (!flag.equalsIgnoreCase("")) {
								byte[] imageAsBytes = Base64.decode(flag.getBytes(), Base64.DEFAULT);
								Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
								this.spiel.setFlagge1(bitmap);
							}
						} else {
							this.spiel.setFlagge1(blankFlag);
						}
					}
					if (json2.has("team2Id")) {
						JSONObject json = (JSONObject) teams_jsonArray.get(json2.getInt("team2Id"));
						if ((json.has("logoId")) && (this.isInternetPresent)) {
							String flag = this.turnierData.getString(json.getString("logoId"), "");
							if (!flag.equalsIgnoreCase("")) {
								byte[] imageAsBytes = Base64.decode(flag.getBytes(), Base64.DEFAULT);
								Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
								this.spiel.setFlagge2(bitmap);
							}
						} else {
							this.spiel.setFlagge2(blankFlag);
						}
					}
					this.soccer_games.add(this.spiel);
				}
			}
			// Rows for the rank table. Each row is a map whose keys match grouptable_keys_list.
			ArrayList grouptable_values_list = new ArrayList();

			// The final rank table keeps only rank, team, points and the win, draw and loss
			// counts. All optional columns are hidden unconditionally.
			if (this.spielgruppe == -1) {
				JSONArray finalranktable_jsonArray = jsonObject.getJSONArray("finalRankTable");

				for (int i = 0; i < finalranktable_jsonArray.length(); i++) {
					JSONObject json = (JSONObject) finalranktable_jsonArray.get(i);
					HashMap<String, String> hm = new HashMap();
					if (json.has("rank")) {
						hm.put("rank", json.getString("rank"));
					}
					if (json.has("teamId")) {
						if ((mannschaftsName.get(json.getInt("teamId"))).equals("")) {
								String feed1M = feedM.get(json.getInt("teamId"));
								JSONObject feed1M_jsonObject = new JSONObject(feed1M);
								int pred_plusone = feed1M_jsonObject.getInt("predecessor") + 1;
								int pred = feed1M_jsonObject.getInt("predecessor");
								String name_sub1;
								if (predecessor_jsonArray.getJSONObject(pred).getBoolean("hasOwnGroupNames")) {
									if (predecessor_jsonArray.getJSONObject(pred).has("shortName")) {
										String vtname_kurz = predecessor_jsonArray.getJSONObject(pred).getString("shortName");
										name_sub1 = feed1M_jsonObject.getString("rank") + ". aus " + predecessor_jsonArray.getJSONObject(pred).getJSONArray("groups").getJSONObject(feed1M_jsonObject.getInt("group")).getString("name") + " (" + vtname_kurz + ")";
									} else {
										name_sub1 = feed1M_jsonObject.getString("rank") + ". aus " + predecessor_jsonArray.getJSONObject(pred).getJSONArray("groups").getJSONObject(feed1M_jsonObject.getInt("group")).getString("name") + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
									}
								} else {
									name_sub1 = feed1M_jsonObject.getString("rank") + ". aus Gruppe " + this.alphabet.get(feed1M_jsonObject.getInt("group")) + " (Vorgängerturnier " + String.valueOf(pred_plusone) + ")";
								}
								hm.put("team", name_sub1);
						}
						else {
							hm.put("team", mannschaftsName.get(json.getInt("teamId")));
						}
					}
					if (json.has("points")) {
						hm.put("ps", json.getString("points"));
					}
					if (json.has("numLosts")) {
						hm.put("ls", json.getString("numLosts"));
					}
					if (json.has("numDraws")) {
						hm.put("ds", json.getString("numDraws"));
					}
					if (json.has("numWins")) {
						hm.put("ws", json.getString("numWins"));
					}

						// Runs once per row, but hiding the same views again has no further
						// effect.
						this.tv_pkt.setVisibility(View.GONE);
						this.gt_pkt.setVisibility(View.GONE);
						this.tv_s.setVisibility(View.GONE);
						this.gt_s.setVisibility(View.GONE);
						this.tv_u.setVisibility(View.GONE);
						this.gt_u.setVisibility(View.GONE);
						this.tv_n.setVisibility(View.GONE);
						this.gt_n.setVisibility(View.GONE);
						this.tv_sp.setVisibility(View.GONE);
						this.gt_sp.setVisibility(View.GONE);
						this.tv_t.setVisibility(View.GONE);
						this.gt_t.setVisibility(View.GONE);
						this.tv_td.setVisibility(View.GONE);
						this.gt_td.setVisibility(View.GONE);

					// Adding at index i equals appending, because rows are added in order starting
					// at 0.
					grouptable_values_list.add(i, hm);
				}
			} else if ((this.spielgruppe >= 0) && (!this.liga)) {
					// For group tables, any row lacking a field hides that column's header and
					// cell. A column hidden here stays hidden for the life of the activity, even
					// after a refresh.
					for (int i = 0; i < ranktable_jsonArray.length(); i++) {
						JSONObject json = (JSONObject) ranktable_jsonArray.get(i);
						HashMap<String, String> hm = new HashMap();
						if (json.has("rank")) {
							hm.put("rank", json.getString("rank"));
							if (json.has("teamId")) {
								// A team with an empty name shows its raw source text from feedM
								// rather than the composed "aus Gruppe" label.
								if ((mannschaftsName.get(json.getInt("teamId"))).equals("")) {
								hm.put("team", feedM.get(json.getInt("teamId")));
								}
							else {
								hm.put("team", mannschaftsName.get(json.getInt("teamId")));
							}
							}
							else {
								hm.put("team", "");
							}
						}
						// Placeholder rows without a teamId show their sourceStr with HTML
						// entities resolved.
						if ((json.has("sourceStr")) && (!json.has("teamId"))) {
							hm.put("team", StringEscapeUtils.unescapeHtml4(json.getString("sourceStr")));
						}
						if (json.has("points")) {
							hm.put("ps", json.getString("points"));
						}
						else {
							this.tv_pkt.setVisibility(View.GONE);
							this.gt_pkt.setVisibility(View.GONE);
						}
						if (json.has("numLosts")) {
							hm.put("ls", json.getString("numLosts"));
						}
						else {
							this.tv_n.setVisibility(View.GONE);
							this.gt_n.setVisibility(View.GONE);
						}
						if (json.has("numDraws")) {
							hm.put("ds", json.getString("numDraws"));
						}
						else {
							this.tv_u.setVisibility(View.GONE);
							this.gt_u.setVisibility(View.GONE);
						}
						if (json.has("numWins")) {
							hm.put("ws", json.getString("numWins"));
						}
						else {
							this.tv_s.setVisibility(View.GONE);
							this.gt_s.setVisibility(View.GONE);
						}
						if (json.has("numMatches")) {
							hm.put("sp", json.getString("numMatches"));
						}
						else {
							this.tv_sp.setVisibility(View.GONE);
							this.gt_sp.setVisibility(View.GONE);
						}
						if ((json.has("ownGoals")) && (json.has("otherGoals"))) {
							// Goals are shown as own:other. For example, 7 and 3 give "7:3", with
							// goalDiff shown separately.
							hm.put("t", json.getString("ownGoals") + ":" + json.getString("otherGoals"));
						}
						else {
							this.tv_t.setVisibility(View.GONE);
							this.gt_t.setVisibility(View.GONE);
						}
						if (json.has("goalDiff")) {
							hm.put("td", json.getString("goalDiff"));
						}
						else {
							this.tv_td.setVisibility(View.GONE);
							this.gt_td.setVisibility(View.GONE);
						}
						grouptable_values_list.add(i, hm);
					}
			} else if (this.spielgruppe == -2) {
				// In -2 mode the first nested array of the chosen rank table is used, so this mode
				// always shows the first table.
				for (int i = 0; i < ranktable_jsonArray.getJSONArray(0).length(); i++) {
					JSONObject json = (JSONObject) ranktable_jsonArray.getJSONArray(0).get(i);
					HashMap<String, String> hm = new HashMap();

					if (json.has("rank")) {
						hm.put("rank", json.getString("rank"));
					}
					if (json.has("teamId")) {
						if ((mannschaftsName.get(json.getInt("teamId"))).equals("")) {
							hm.put("team", feedM.get(json.getInt("teamId")));
						}
						else {
							hm.put("team", mannschaftsName.get(json.getInt("teamId")));
						}
					}
					if ((json.has("sourceStr")) && (!json.has("teamId"))) {
						hm.put("team", StringEscapeUtils.unescapeHtml4(json.getString("sourceStr")));
					}
					if (json.has("points")) {
						hm.put("ps", json.getString("points"));
					}
					else {
						this.tv_pkt.setVisibility(View.GONE);
						this.gt_pkt.setVisibility(View.GONE);
					}
					if (json.has("numLosts")) {
						hm.put("ls", json.getString("numLosts"));
					}
					else {
						this.tv_n.setVisibility(View.GONE);
						this.gt_n.setVisibility(View.GONE);
					}
					if (json.has("numDraws")) {
						hm.put("ds", json.getString("numDraws"));
					}
					else {
						this.tv_u.setVisibility(View.GONE);
						this.gt_u.setVisibility(View.GONE);
					}
					if (json.has("numWins")) {
						hm.put("ws", json.getString("numWins"));
					}
					else {
						this.tv_s.setVisibility(View.GONE);
						this.gt_s.setVisibility(View.GONE);
					}
					if (json.has("numMatches")) {
						hm.put("sp", json.getString("numMatches"));
					}
					else {
						this.tv_sp.setVisibility(View.GONE);
						this.gt_sp.setVisibility(View.GONE);
					}
					if ((json.has("ownGoals")) && (json.has("otherGoals"))) {
						hm.put("t", json.getString("ownGoals") + ":" + json.getString("otherGoals"));
					}
					else {
						this.tv_t.setVisibility(View.GONE);
						this.gt_t.setVisibility(View.GONE);
					}
					if (json.has("goalDiff")) {
						hm.put("td", json.getString("goalDiff"));
					}
					else {
						this.tv_td.setVisibility(View.GONE);
						this.gt_td.setVisibility(View.GONE);
					}
					grouptable_values_list.add(i, hm);
				}
			}

			// Keys and view ids are parallel arrays: the key at position n fills the view at
			// position n. For example, "ws" fills gt_s and "ls" fills gt_n.
			String[] grouptable_keys_list = { "rank", "team", "sp", "t", "td", "ps", "ws", "ds", "ls" };
			int[] grouptable_ids_list = { R.id.gt_rank, R.id.gt_team, R.id.gt_sp, R.id.gt_t, R.id.gt_td, R.id.gt_pkt, R.id.gt_s, R.id.gt_u, R.id.gt_n };
			SimpleAdapter adapter = new SimpleAdapter(this.context, grouptable_values_list, R.layout.activity_grouptable_item, grouptable_keys_list, grouptable_ids_list) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Hides in each row the cells whose column the parse hid in the gt_ copy.
					View row = super.getView(position, convertView, parent);
					for (TextView cell : new TextView[] { gt_sp, gt_t, gt_td, gt_pkt, gt_s, gt_u, gt_n }) {
						row.findViewById(cell.getId()).setVisibility(cell.getVisibility());
					}
					return row;
				}
			};
			this.listview_grouptable.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.soccer_games;
	}

	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "dd.MM.yy HH:mm". Dropping the last 3 characters removes
	 * ":ss". Substrings 8-10, 5-7 and 2-4 give day, month and two-digit year, and substring from
	 * 10 keeps " HH:mm" with its leading space. Input shorter than 13 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String fixDateAndTimeString(String dateandtime) {
		String vorher = dateandtime.substring(0, dateandtime.length() - 3);
		return vorher.substring(8, 10) + "." + vorher.substring(5, 7) + "."
				+ vorher.substring(2, 4) + vorher.substring(10);
	}

	/**
	 * Background download of every tournament listed in id_list. Each response is stored in
	 * turnierData under its unescaped name, and the UI is then rebuilt on the main thread.
	 */
	private class MyAsyncTask_alleTurniereLaden extends AsyncTask<String, String, Void> {
		/**
		 * Reset at the start of each loop pass, so a failed request leaves them null and "".
		 */
		InputStream inputStream;
		String result;
		/**
		 * Names in download order, written to appData as "turnier_list" when the task finishes.
		 */
		private ArrayList<String> turniername_list;
		private ProgressDialog progressDialog;

		public MyAsyncTask_alleTurniereLaden() {
			this.progressDialog = new ProgressDialog(
					SingleMatchgroupActivity.this.context);

			this.inputStream = null;

			this.result = "";

			this.turniername_list = new ArrayList();
		}

		/**
		 * Shows a cancelable progress dialog. Cancelling it calls cancel(true), and AsyncTask then
		 * skips onPostExecute.
		 */
		protected void onPreExecute() {
			this.progressDialog = new ProgressDialog(
					SingleMatchgroupActivity.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			this.progressDialog
					.setMessage(SingleMatchgroupActivity.this.getResources()
							.getString(R.string.ladeturnierdaten));
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.show();
			this.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							SingleMatchgroupActivity.MyAsyncTask_alleTurniereLaden.this
									.cancel(true);
						}
					});
		}

		@SuppressWarnings("deprecation")
		protected Void doInBackground(String... params) {
			// One request per id, made sequentially on the worker thread. Every id is attempted
			// even after an earlier one fails.
			for (String id : SingleMatchgroupActivity.this.id_list) {
				this.inputStream = null;
				this.result = "";

				String url_select = SplashActivity.SERVER_URL
						+ id;
				ArrayList<NameValuePair> param = new ArrayList();
				try {
					HttpClient httpClient = new DefaultHttpClient();

					HttpPost httpPost = new HttpPost(url_select);
					// An empty form list makes this a POST with an empty url-encoded body; the id
					// travels in the query string.
					httpPost.setEntity(new UrlEncodedFormEntity(param));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					this.inputStream = httpEntity.getContent();
				} catch (UnsupportedEncodingException e) {
					Log.e("UnsupportedEncodingExc", e.toString());
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					Log.e("ClientProtocolException", e.toString());
					e.printStackTrace();
				} catch (IllegalStateException e) {
					Log.e("IllegalStateException", e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("IOException", e.toString());
					e.printStackTrace();
				}
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(this.inputStream, "utf-8"), 8);

					StringBuilder sb = new StringBuilder();
					String line = null;
					do {
						line = reader.readLine();
						if (line == null)
							break;
						sb.append(line + "\n");
					} while (line != null);
					this.inputStream.close();

					this.result = sb.toString();
				} catch (Exception e) {
					Log.e("StriBuild&BuffRea", "Error converting result "
							+ e.toString());
				}
				// A response counts as a tournament only if its text contains "name"; anything
				// else is not stored.
				if (this.result.contains("name")) {
					try {
						JSONObject tempobject = new JSONObject(this.result);
						String turniername = tempobject.getString("name");
						turniername = StringEscapeUtils
								.unescapeHtml4(turniername);
						this.turniername_list.add(turniername);

						SharedPreferences.Editor editor = SingleMatchgroupActivity.this.turnierData
								.edit();
						// The first tournament that comes in removes the old entries, so a refresh
						// whose downloads all fail keeps the cache.
						if (this.turniername_list.size() == 1) {
							editor.clear();
						}
						// The unescaped name is the key, which must equal the current_turnier
						// value in appData for onCreate and onPostExecute to find it.
						editor.putString(turniername, this.result);

						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			return null;
		}

		/**
		 * When at least one tournament came in, stores the name list, reloads the current
		 * tournament and re-parses it; otherwise a toast tells that nothing could be fetched. Either
		 * way the refresh indicator and the progress dialog are cleared.
		 */
		protected void onPostExecute(Void v) {
			if (!this.turniername_list.isEmpty()) {
				String turniere_JSON = new Gson().toJson(this.turniername_list);
				SharedPreferences.Editor editor = SingleMatchgroupActivity.this.appData
						.edit();
				editor.putString("turnier_list", turniere_JSON);
				editor.commit();

				// Re-reads current_turnier and the mode, since the stored values may differ from
				// those read in onCreate.
				SingleMatchgroupActivity.this.current_turnier = appData.getString(
						SingleMatchgroupActivity.this.TURNIER_PREFS_ID, "leer");
				SingleMatchgroupActivity.this.turnierData = getSharedPreferences(
						TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
				String turnier_JSON = SingleMatchgroupActivity.this.turnierData.getString(
						SingleMatchgroupActivity.this.current_turnier, "leer");
				SingleMatchgroupActivity.this.modus = SingleMatchgroupActivity.this.appData.getString(
						APP_PREFS_MODUS, "leer");

				Intent intent = getIntent();
				// Restores spielgruppe from the intent, because the previous parse may have
				// reduced it by 2. Parsing again without this would pick the wrong rank table.
				SingleMatchgroupActivity.this.spielgruppe = intent.getIntExtra("Gruppe", 5);

				SingleMatchgroupActivity.this.adapter = new SingleMatchgroupGroupGamesAdapter(
						SingleMatchgroupActivity.this.context,
						SingleMatchgroupActivity.this.getSpieleFromJSON(turnier_JSON));
				SingleMatchgroupActivity.this.lv.setAdapter(SingleMatchgroupActivity.this.adapter);
				SingleMatchgroupActivity.this.adapter.notifyDataSetChanged();

				Toast.makeText(
						SingleMatchgroupActivity.this.context,
						SingleMatchgroupActivity.this.getResources().getString(
								R.string.spieldatenaktualisiert),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SingleMatchgroupActivity.this.context,
						SingleMatchgroupActivity.this.getResources().getString(
								R.string.turniernichtabrufbar),
						Toast.LENGTH_SHORT).show();
			}

			SingleMatchgroupActivity.this.setRefreshActionButtonState(false);

			this.progressDialog.dismiss();
		}
	}

	/**
	 * Returning false leaves every touch unconsumed, so views keep their normal touch handling.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {

		return false;
	}
}
