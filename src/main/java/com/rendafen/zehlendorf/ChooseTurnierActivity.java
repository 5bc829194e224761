/*
 * Shows the saved list of tournament names. When the user taps one, or when the first one is taken
 * automatically, it records that tournament as current, works out its mode from its stored JSON
 * and opens SwipeTab. Two preference files are shared: appData holds the name list under
 * "turnier_list", the id list, the chosen name and the mode, while turnierData maps each
 * tournament name to its raw JSON. Two background tasks post to SplashActivity.SERVER_URL plus an
 * id: one fetches a single tournament, the other fetches every stored id and rebuilds the name
 * list and the on-screen adapter. The mode comes only from which keys the JSON has and how many
 * groups it lists, in a chain of checks where a later match replaces an earlier one.
 */
package com.rendafen.zehlendorf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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
 * Acts as its own item-click listener, so the adapter set in onCreate and the one set after a full
 * reload share one handler.
 */
public class ChooseTurnierActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Id appended to SplashActivity.SERVER_URL when MyAsyncTask fetches a single tournament.
	 */
	private String turnier_id;
	/**
	 * Checked before a tournament is opened; when true the activity finishes instead of opening
	 * SwipeTab.
	 */
	private boolean closeapp;
	private ListView listview;
	private EditText et_id;
	private Button btn_id;
	private ArrayList<String> turniername_list_alt;
	/**
	 * Server ids read from appData "id_list" in the full reload's onPreExecute; each one is
	 * fetched in turn.
	 */
	private ArrayList<String> id_list;
	/**
	 * Trimmed name of the chosen list entry; it is also the key into turnierData for that
	 * tournament's JSON.
	 */
	private String current_turnier;

	/**
	 * Raw JSON array of names as stored in appData under "turnier_list"; an empty string means no
	 * list has been saved yet.
	 */
	private String turniername_listJSON;
	public static final String APP_PREFS_NAME = "appData";
	private SharedPreferences appData;
	
	private Boolean outOfDate = false;

	public static final String TURNIER_PREFS_NAME = "turnierData";
	private SharedPreferences turnierData;
	/**
	 * Key for the chosen tournament name; onCreate and onItemClick write it to appData, while
	 * MyAsyncTask writes it to turnierData.
	 */
	private String TURNIER_PREFS_ID = "current_turnier";
	/**
	 * TURNIER_PREFS_MODUS and APP_PREFS_MODUS are the same key, "modus", but they are written to
	 * turnierData and to appData respectively.
	 */
	private String TURNIER_PREFS_MODUS = "modus";
	public static final String APP_PREFS_MODUS = "modus";
	private String lastUpdateTime_new = "0";
	/**
	 * Last result of checkTournamentMode; it is empty when the JSON could not be parsed.
	 */
	private String modus;
	/**
	 * Ids whose download contained "name" during a full reload; entries are only ever added, so
	 * repeated reloads in one activity append to it.
	 */
	private ArrayList<String> id_list_updated = new ArrayList<String>();
	private ArrayList<String> turniername_list;
	private ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	private Context context;
	/**
	 * Comes from the intent extra and defaults to true; false makes onCreate open the first
	 * tournament without a tap, and the value is passed on to SwipeTab.
	 */
	private Boolean chooseTurnierMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);
		setContentView(R.layout.activity_choose_turnier);
        cd = new ConnectionDetector(getApplicationContext());
        context = this;
        chooseTurnierMode = getIntent().getBooleanExtra("chooseTurnierMode", true);

		listview = (ListView) findViewById(R.id.lv_ids);
		turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);

		turniername_list = new ArrayList<String>();
		appData = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		isInternetPresent = cd.isConnectingToInternet();
		
		// The empty default marks the case where no list has been saved, so there is nothing to
		// show.
		turniername_listJSON = appData.getString("turnier_list", "");
		if(!turniername_listJSON.equals("")){
			// Gson needs the TypeToken subclass to keep the String element type of the generic
			// list.
			turniername_list = new Gson().fromJson(turniername_listJSON, new TypeToken<ArrayList<String>>(){}.getType());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.item_turnier, R.id.list_content, turniername_list);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
		}
		else {
            // Without a stored list nothing can be shown, so this dialog cannot be cancelled and
            // its only button closes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            builder.setTitle(getResources().getString(R.string.keineinternetverbindung));
			builder.setMessage(getResources().getString(R.string.umherunterzuladen)
            )
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						ChooseTurnierActivity.this.finish();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		
		// getCount is 0 when no list was stored, because no adapter was set, so the automatic pick
		// is skipped then.
		if(!chooseTurnierMode && listview.getCount() > 0){
			//case: Choose Turnier Mode is false ==> means that the tournament list shall be
			//gone, but the System decides which tournament to show. ==> no user interaction required
			//The first tournament of the list is chosen.
			current_turnier = listview.getItemAtPosition(0).toString().trim();
			appData = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
			// This editor is committed only in the branch that opens SwipeTab, so when the offline
			// dialog appears the chosen name is not saved.
			SharedPreferences.Editor editor = appData.edit();
			editor.putString(TURNIER_PREFS_ID, current_turnier);
			//Used the Connection Detector Class to check, if there is an active internet connection.

			//Only shows the tournament if there is internet or it is already stored
			isInternetPresent = cd.isConnectingToInternet();
			if (closeapp == true) {
				finish();
			} else if (!isInternetPresent && !turnierData.contains(current_turnier)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
								builder.setTitle(getResources().getString(R.string.keineinternetverbindung));
								builder.setMessage(getResources().getString(R.string.umherunterzuladen)
								)
										.setCancelable(false)
										.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												ChooseTurnierActivity.this.finish();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
							} else {
				// With a connection nothing extra is shown; offline a short toast appears before
				// the stored data is used.
				if (isInternetPresent) {
				} else {
					Toast.makeText(context, getResources().getString(R.string.fueraktuelleturnierdaten)
							, Toast.LENGTH_SHORT).show();
				}
				
				turnierData = getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
				// With a connection but no stored JSON this is "", which makes checkTournamentMode
				// return an empty mode.
				String allTurnierData = turnierData.getString(current_turnier, "");
				modus = checkTournamentMode(allTurnierData);
				// The mode goes into appData under "modus" and is committed in one commit together
				// with the chosen name.
				editor.putString(APP_PREFS_MODUS, modus);
				editor.commit();
				
								//Responsible for taking screen away to show the downloaded tournament.
				Intent intent = new Intent(context, SwipeTab.class);
				intent.putExtra("chooseTurnierMode", chooseTurnierMode);	
				// SwipeTab is started without finishing this activity, so this activity stays on
				// the back stack.
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("HelloListView", "You clicked Item: " + id + " at position:"
				+ position);

		// The rows show names, so the chosen name, not a server id, becomes current_turnier and
		// the turnierData key.
		current_turnier = listview.getItemAtPosition(position).toString().trim();
		appData = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		// Same flow as the automatic pick in onCreate: save the name and mode to appData and open
		// SwipeTab, or stop with a dialog when offline with nothing stored.
		SharedPreferences.Editor editor = appData.edit();
		editor.putString(TURNIER_PREFS_ID, current_turnier);
		//Used the Connection Detector Class to check, if there is an active internet connection.

		//Only shows the tournament if there is internet or it is already stored
		isInternetPresent = cd.isConnectingToInternet();
		if (closeapp == true) {
			finish();
		} else if (!isInternetPresent && !turnierData.contains(current_turnier)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
							builder.setTitle(getResources().getString(R.string.keineinternetverbindung));
							builder.setMessage(getResources().getString(R.string.umherunterzuladen)
							)
									.setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ChooseTurnierActivity.this.finish();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
			if (isInternetPresent) {
			} else {
				Toast.makeText(context, getResources().getString(R.string.fueraktuelleturnierdaten)
						, Toast.LENGTH_SHORT).show();
			}
			
			turnierData = getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
			String allTurnierData = turnierData.getString(current_turnier, "");
			modus = checkTournamentMode(allTurnierData);
			editor.putString(APP_PREFS_MODUS, modus);
			editor.commit();
			
							//Responsible for taking screen away to show the downloaded tournament.
			Intent intent = new Intent(context, SwipeTab.class);
			intent.putExtra("chooseTurnierMode", chooseTurnierMode);	
			context.startActivity(intent);
		}
	}

	//Derives the tournament mode from the structure of the tournament JSON.
	public String checkTournamentMode(String result) {
		String data = "";
		JSONObject jobj = null;
		// Every exception in this block comes from parsing, which happens before the first check,
		// so a failed parse returns "".
		try {
			jobj = new JSONObject(result);
			// Without a "groups" key arr stays empty with length 0, so every group-count test
			// below fails.
			JSONArray arr = new JSONArray("[]");
			if(jobj.has("groups")){
				arr = jobj.getJSONArray("groups");
			}

			Boolean hasResultFromGroupStageFlag = false;
			// This is a plain text search over the whole JSON, so the word counts whether it
			// appears as a key or inside any value.
			if(result.contains("resultFromGroupStage")) hasResultFromGroupStageFlag = true;

			//distinguishing between the different modi
			if(jobj.has("finalMatches") && !jobj.has("groupMatches")) {
				data = "KOFinalOnly";
			}
			if(jobj.has("groupMatches") && !jobj.has("finalMatches") && !jobj.has("finalGroups") && !jobj.has("numMatchDays")) {
				data = "nGroupsOnly";
			}
			// "numMatchDays" alone gives OneGroup_League, but a later group-count match with
			// "finalMatches" still replaces it.
			if(jobj.has("numMatchDays")) {
				data = "OneGroup_League";
			}

			// JSON with none of these three keys lands here even if it has groups; only the
			// "finalGroups" checks below can still replace this.
			if(!jobj.has("finalMatches") && !jobj.has("groupMatches") && !jobj.has("numMatchDays")) {
				data = "OneGroup_OneDay"; //Tournament with every team in one group and playing a single match day.
			}

			// With two groups and "finalGroups", the text search picks one of these two names; of
			// the later two-group checks, only the first one excludes "finalGroups".
			if(arr.length() == 2 && jobj.has("finalGroups") && hasResultFromGroupStageFlag) {
				data = "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches";
			}

			if(arr.length() == 2 && jobj.has("finalGroups") && !hasResultFromGroupStageFlag) {
				data = "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches";
			}

			if(arr.length() == 2 && jobj.has("finalMatches") && !jobj.has("Half???") && !jobj.has("finalGroups")){
				data = "2Groups,allPl,Final";
			}

			if( arr.length() == 2 && jobj.has("finalMatches") && jobj.has("Half???") && !jobj.has("Quart???")) {
				data = "2Groups,Half-,allPl,Final";
			}

			if( arr.length() == 2 && jobj.has("finalMatches") && jobj.has("Quart???") ) {
				data = "2Groups,Quarter-,Half-,allPl,Final";
			}

			// The counts 4, 8 and 16 need "finalMatches"; any other group count keeps whatever an
			// earlier check set.
			if( arr.length() == 4 && jobj.has("finalMatches")) {
				data = "4Groups,Quarter-,Half-,Pl3,Final";
			}

			if( arr.length() == 8 && jobj.has("finalMatches")) {
				data = "8Groups,Eights-,Quarter-,Half,Pl3,Final";
			}

			if( arr.length() == 16 && jobj.has("finalMatches")) {
				data = "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Downloads one tournament by turnier_id. If the reply looks like tournament JSON, it stores
	 * it in turnierData under the current name and opens SwipeTab.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, Void> {

		/**
		 * This plain dialog is replaced in onPreExecute by a themed one before anything is shown.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				ChooseTurnierActivity.this.context);
		InputStream inputStream = null;
		/**
		 * Stays "" when the request or the read fails, which onPostExecute treats as a tournament
		 * that cannot be fetched.
		 */
		String result = "";

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ChooseTurnierActivity.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			progressDialog.setMessage(getResources().getString(R.string.ladeturnierdaten));
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			// Cancelling the dialog cancels the task with interruption; AsyncTask then calls
			// onCancelled instead of onPostExecute, so nothing is stored or opened.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					MyAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			String url_select = SplashActivity.SERVER_URL
					+ turnier_id;
			// The list stays empty, so the POST carries an empty form body.
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			try {
				// Set up HTTP post
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url_select);
				httpPost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				// If any request step throws, inputStream stays null.
				inputStream = httpEntity.getContent();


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

			// Read response to string

			try {
				// A null inputStream makes this throw; the catch below handles it and result stays
				// "".
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine drops line endings, so each line gets "\n" back and the text ends
					// with a newline.
					stringBuilder.append(line + "\n");
				}
				inputStream.close();
				result = stringBuilder.toString();

			} catch (Exception e) {
				Log.e("StriBuild&BuffRea", "Error converting result "
						+ e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Only a reply whose text contains "lastUpdateTime" is saved; at this point the text
			// is searched, not parsed.
			if (result.contains("lastUpdateTime")) {
				// This call resolves to the task's own checkTournamentMode, not the activity's.
				modus = checkTournamentMode(result);

				// The JSON is stored under current_turnier, the same key that onItemClick later
				// checks with turnierData.contains.
				SharedPreferences.Editor editor = turnierData.edit();
				editor.putString(TURNIER_PREFS_ID, current_turnier);
				editor.putString(current_turnier, result);
				// Commit the edits!
				editor.putString(TURNIER_PREFS_MODUS, modus);
				editor.commit();

				progressDialog.dismiss();
				//Responsible for taking screen away to show the downloaded tournament.
				Intent intent = new Intent(ChooseTurnierActivity.this.context, SwipeTab.class);
				ChooseTurnierActivity.this.context.startActivity(intent);

			} else {
				progressDialog.dismiss();
				Toast.makeText(ChooseTurnierActivity.this.context, getResources().getString(R.string.turniernichtabrufbar), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Uses the same key and group-count rules as the activity's checkTournamentMode: the last
		 * matching check wins, and a parse error gives "".
		 */
		public String checkTournamentMode(String result) {
			String data = "";
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(result);
				JSONArray arr = new JSONArray("[]");
				if(jobj.has("groups")){
					arr = jobj.getJSONArray("groups");
				}

				Boolean hasResultFromGroupStageFlag = false;
				if(result.contains("resultFromGroupStage")) hasResultFromGroupStageFlag = true;

				//distinguishing between the different modi
				if(jobj.has("finalMatches") && !jobj.has("groupMatches")) {
					data = "KOFinalOnly";
				}
				if(jobj.has("groupMatches") && !jobj.has("finalMatches") && !jobj.has("finalGroups") && !jobj.has("numMatchDays")) {
					data = "nGroupsOnly";
				}
				if(jobj.has("numMatchDays")) {
					data = "OneGroup_League";
				}

				if(!jobj.has("finalMatches") && !jobj.has("groupMatches") && !jobj.has("numMatchDays")) {
					data = "OneGroup_OneDay"; //Tournament with every team in one group and playing a single match day.
				}

				if(arr.length() == 2 && jobj.has("finalGroups") && hasResultFromGroupStageFlag) {
					data = "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches";
				}

				if(arr.length() == 2 && jobj.has("finalGroups") && !hasResultFromGroupStageFlag) {
					data = "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches";
				}

				if(arr.length() == 2 && jobj.has("finalMatches") && !jobj.has("Half???") && !jobj.has("finalGroups")){
					data = "2Groups,allPl,Final";
				}

				if( arr.length() == 2 && jobj.has("finalMatches") && jobj.has("Half???") && !jobj.has("Quart???")) {
					data = "2Groups,Half-,allPl,Final";
				}

					if( arr.length() == 2 && jobj.has("finalMatches") && jobj.has("Quart???") ) {
					data = "2Groups,Quarter-,Half-,allPl,Final";
				}

				if( arr.length() == 4 && jobj.has("finalMatches")) {
					data = "4Groups,Quarter-,Half-,Pl3,Final";
				}

				if( arr.length() == 8 && jobj.has("finalMatches")) {
					data = "8Groups,Eights-,Quarter-,Half,Pl3,Final";
				}

				if( arr.length() == 16 && jobj.has("finalMatches")) {
					data = "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return data;
		}

	}
	
	/**
	 * Fetches every stored id in turn and keeps each reply that contains "name". It stores that
	 * JSON in turnierData under the decoded name and rebuilds the list from those names.
	 */
	private class MyAsyncTask_alleTurniereLaden extends AsyncTask<String, String, Void> {

		private ProgressDialog progressDialog = new ProgressDialog(
				ChooseTurnierActivity.this.context);
		InputStream inputStream = null;
		String result = "";

		@Override
		protected void onPreExecute() {
			// The ids are those that the start stored; the names go into a new list, so the one
			// that the shown adapter holds is not changed from the background thread.
			id_list = new Gson().fromJson(appData.getString("id_list", "[]"), new TypeToken<ArrayList<String>>(){}.getType());
			turniername_list = new ArrayList<String>();
			progressDialog = new ProgressDialog(ChooseTurnierActivity.this.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			progressDialog.setMessage(getResources().getString(R.string.ladeturnierdaten));
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					MyAsyncTask_alleTurniereLaden.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			// The requests run one after another; a failure for one id only skips that id.
			for (String id : id_list) {
			inputStream = null;
			result = "";
			String url_select = SplashActivity.SERVER_URL
					+ id;
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			try {
				// Set up HTTP post
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url_select);
				httpPost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();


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

			// Read response to string

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				inputStream.close();
				result = stringBuilder.toString();

			} catch (Exception e) {
				Log.e("StriBuild&BuffRea", "Error converting result "
						+ e.toString());
			}

			// result is reset for each id, so a failed request adds nothing.
			if (result.contains("name")) {
						try {
							// The id is added before parsing, so it stays in id_list_updated even
							// when getString fails on a reply without a top-level "name" key.
							id_list_updated.add(id);
							String tourneyname = new JSONObject(result).getString("name");
							// HTML entities are decoded, so "A &amp; B" becomes "A & B", and this
							// decoded name is both the list entry and the turnierData key.
							tourneyname = StringEscapeUtils.unescapeHtml4(tourneyname);
							turniername_list.add(tourneyname);
							SharedPreferences.Editor editor = turnierData.edit();
							// Two tournaments with the same name share one key, so the later reply
							// overwrites the earlier one.
							editor.putString(tourneyname, result);
							// Committing per id writes each tournament as soon as it arrives, so
							// the ones already fetched are kept if a later request fails.
							editor.commit();

						} catch (JSONException e) {
							e.printStackTrace();
						}
				
			} 
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is saved and shown when at least one download contained "name".
			if (!turniername_list.isEmpty()) {
				// Saved under "turnier_list", the key that onCreate reads to fill the list on the
				// next start.
				String allTurniere = new Gson().toJson(turniername_list);
				appData = ChooseTurnierActivity.this.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appData.edit();
				editor.putString("turnier_list", allTurniere
				);
				editor.commit();

				// The new adapter replaces the old one, so the screen shows only the tournaments
				// from this reload, in id_list order.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
						R.layout.item_turnier, R.id.list_content, turniername_list);
				ListView view = (ListView) findViewById(R.id.lv_ids);
				view.setAdapter(adapter);
				view.setOnItemClickListener(ChooseTurnierActivity.this);
			}
			// Dismissed in both cases, so a reload that found nothing leaves the old list on
			// screen.
			progressDialog.dismiss();

		}

	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action: SplashActivity is started with CLEAR_TOP and the
		// CLOSE_APP extra, and if a SplashActivity is already in the task, the activities above
		// it, this one included, are closed.
		Intent mIntent = new Intent(getApplicationContext(), SplashActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra(SplashActivity.CLOSE_APP, SplashActivity.CLOSE_APP);
		startActivity(mIntent);
	}

}
