/*
 * Shows a splash screen, stores a fixed list of tournament ids, and after a delay picks the next
 * step. That step is one of: closing, the id chooser, an offline error dialog, the tournament
 * chooser with cached data, or a background download. The download task fetches each id's JSON
 * from SERVER_URL and keeps the replies that contain a name. It stores each raw reply in the
 * turnierData preferences under the unescaped tournament name, then saves the list of names as
 * JSON in appData under "turnier_list". The chooseTurnierMode extra tells the next screens whether
 * more than one tournament can be chosen.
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
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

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
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	public static final String TURNIER_PREFS_NAME = "turnierData";
	public static final String APP_PREFS_NAME = "appData";
	/**
	 * Serves as both the extra key and its expected value; SwipeTab sends it on back in
	 * single-tournament mode so that this activity finishes at once.
	 */
	public static final String CLOSE_APP = "close";
	// The one setting for the tournament server; a run or a test points it elsewhere with
	// -Dturnierserver=http://127.0.0.1:<port>
	public static final String SERVER_URL = System.getProperty("turnierserver", "https://www.meinturnierplan.de") + "/json/json.php?id=";
	private SharedPreferences turnierData;
	private SharedPreferences appData;
	private Context context;
	private Boolean isInternetPresent = false;
	private ConnectionDetector cd;
	/**
	 * Holds the name list read from appData at start; an empty string means no tournament was ever
	 * downloaded, which decides both the offline branch and what happens when every download
	 * fails.
	 */
	private String turniername_listJSON; 
	private ArrayList<String> id_list;
	private ArrayList<String> turniername_list;
	private String modus;
	private boolean closeapp;
	/**
	 * Set once from the size of id_list; chooseTurnierMode is passed on to ChooseTurnierActivity,
	 * and chooseIdMode sends the user to ChooseIDActivity instead.
	 */
	private Boolean chooseTurnierMode;
	private Boolean chooseIdMode;
	private Boolean alleLogosLaden;
	private String logourl_begin = "https://www.meinturnierplan.de/userimages/x32/";
	private String logourl_end = ".png";
	private Boolean outOfDate = false;
	private String TURNIER_PREFS_ID = "current_turnier";
	private String TURNIER_PREFS_MODUS = "modus";
	private String lastUpdateTime_new = "0";
	// Splash screen timer
	private static int SPLASH_TIME_OUT = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 	    ActivityHelper.initialize(this);
		setContentView(R.layout.activity_splash);
		
		turnierData = getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
	    appData = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);

        // The ids are fixed here, so their count alone chooses the mode below.
        id_list = new ArrayList<String>();
        id_list.add("1622111574");
        id_list.add("1652590965");
        id_list.add("1621776763");
        id_list.add("1622815897");
        id_list.add("1622815837");
        id_list.add("1622815787");
        id_list.add("1621786118");

        // With the seven ids above the size is 7, so the tournament chooser is used; exactly one
        // id skips the chooser, and an empty list opens the id chooser.
        if(id_list.size()==1){
        	chooseTurnierMode = false;
        	chooseIdMode = false;
        }else if (id_list.size()<1){
        	chooseTurnierMode = false;
        	chooseIdMode = true;
        }else{
        	chooseTurnierMode = true;
        	chooseIdMode = false;
        }
        alleLogosLaden = false;
        // The id list is written to appData on every start so other screens read the same list;
        // commit writes synchronously, so it is stored before the delayed runnable runs.
        SharedPreferences.Editor appDataEditor = appData.edit();
        String id_listJSON = new Gson().toJson(id_list);
        appDataEditor.putString("id_list", id_listJSON);
        appDataEditor.commit();  
        context = this;
        turniername_listJSON = appData.getString("turnier_list", "");
        cd = new ConnectionDetector(getApplicationContext());
        
        // An extra with any other value leaves closeapp at its default of false.
        if (getIntent().hasExtra(CLOSE_APP)) {
            if (getIntent().getStringExtra(CLOSE_APP).equals(CLOSE_APP)) {
                closeapp = true;
            }
        } else {
            closeapp = false;
        }
	    
		// The runnable runs on the main thread after SPLASH_TIME_OUT milliseconds, so connectivity
		// is checked after the delay, not in onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				isInternetPresent = cd.isConnectingToInternet();
				
				// Branch order matters: a close request wins, then the no-ids case, then offline
				// without a cache (a dialog whose OK button finishes), then offline with a cache
				// (the chooser opens without a refresh); only when online does the download start.
				if(closeapp){
					finish();
				}else if(chooseIdMode){
					Intent intent = new Intent(context, ChooseIDActivity.class);
					context.startActivity(intent);
				}else if (isInternetPresent==false && turniername_listJSON.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
					builder.setTitle(getResources().getString(R.string.keineinternetverbindung));
					builder.setMessage(getResources().getString(R.string.umherunterzuladen)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									finish();
							}
					});
					AlertDialog alert = builder.create();
					alert.show();
				
				} else if (isInternetPresent==false && !turniername_listJSON.equals("")) {
					Intent intent = new Intent(context, ChooseTurnierActivity.class);
					intent.putExtra("chooseTurnierMode", chooseTurnierMode);
					context.startActivity(intent);
					Toast.makeText(context, getResources().getString(R.string.fueraktuelleturnierdaten),Toast.LENGTH_SHORT).show();
				}else {
					new MyAsyncTask_alleTurniereLaden().execute();
				}
				}

		}, SPLASH_TIME_OUT);
	}

	/**
	 * Back is ignored so the splash cannot be left while the timer is pending.
	 */
	@Override
	public void onBackPressed() {

	}

	private class MyAsyncTask_alleTurniereLaden extends AsyncTask<String, String, Void> {
		private ProgressDialog progressDialog = new ProgressDialog(context);
		InputStream inputStream = null;
		String result = "";
		/**
		 * This list shadows the activity field of the same name; onPostExecute reads this one, so
		 * it holds only names fetched in this run.
		 */
		private ArrayList<String> turniername_list = new ArrayList<String>();
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(String... params) {
			// Requests run one after another in id_list order on the background thread; each is a
			// POST with an empty form body to SERVER_URL plus the id.
			for(String id : id_list){
				inputStream = null;
				result = "";
				String url_select = SplashActivity.SERVER_URL + id;
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			    try {
			        // set up post data
			        HttpClient httpClient = new DefaultHttpClient();
			        HttpPost httpPost = new HttpPost(url_select);
			        httpPost.setEntity(new UrlEncodedFormEntity(param));			
			        HttpResponse response = httpClient.execute(httpPost);
			        HttpEntity entity = response.getEntity();
			        // If the request fails, inputStream stays null, and the read below then fails
			        // and is logged.
			        inputStream = entity.getContent();
			      } catch (UnsupportedEncodingException e) {
			        Log.e("UnsupportedEncodingExc", e.toString());
			        e.printStackTrace();
			      }catch (ClientProtocolException e) {
			        Log.e("ClientProtocolException", e.toString());
			        e.printStackTrace();
			      }catch (IllegalStateException e) {
			        Log.e("IllegalStateException", e.toString());
			        e.printStackTrace();
			      } catch (IOException e) {
			        Log.e("IOException", e.toString());
			        e.printStackTrace();
			      }
			      
			      // convert response to a string
			      try{
			        // The body is read as UTF-8, line by line, with a newline appended after each
			        // line; the 8 is the reader's buffer size in characters.
			        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"), 8);
			        StringBuilder stringBuilder = new StringBuilder();
			        
			        String line = null;
			        while ((line = reader.readLine()) != null)  {
					    stringBuilder.append(line + "\n");
						}
					    inputStream.close();
					    result = stringBuilder.toString();				
			      }catch(Exception e){
			        Log.e("StriBuild&BuffRea", "Error converting result " + e.toString());
			      }
				  // result is reset for each id, so a failed read adds nothing.
				  if(result.contains("name")){
						try{
							JSONObject jObject = new JSONObject(result);
							// The name is unescaped from HTML entities and trimmed, then used as
							// the preference key; two tournaments with the same name both appear
							// in the list, but the second one's JSON overwrites the first.
							String turniername = StringEscapeUtils.unescapeHtml4(jObject.getString("name")).trim();
							turniername_list.add(turniername);
                            SharedPreferences.Editor turnierDataEditor = turnierData.edit();
                            // The first tournament that comes in removes the old entries, so a
                            // tournament dropped from id_list no longer stays in the stored data,
                            // while a start whose downloads all fail keeps them.
                            if (turniername_list.size() == 1) {
                                turnierDataEditor.clear();
                            }
                            // The raw JSON reply is stored unparsed; other screens parse it again
                            // when they show the tournament.
                            turnierDataEditor.putString(turniername, result);
                            turnierDataEditor.commit();
						}catch(JSONException e){
							e.printStackTrace();
						}			        
				  }				
			}

			
			return null; 
		}
		
		@Override
		protected void onPostExecute(Void args) {
			// The names that came in replace the stored list; when all ids fail, the chooser opens
			// with the list stored before, and without one the splash closes.
			if (!turniername_list.isEmpty()) {
				// This local variable shadows the field, so the field keeps the list read at start
				// and the empty check below refers to the cache from before this run.
				String turniername_listJSON = new Gson().toJson(turniername_list);
				SharedPreferences.Editor appDataEditor = appData.edit();
				appDataEditor.putString("turnier_list", turniername_listJSON);
                appDataEditor.commit(); 
			} else {
				Toast.makeText(context, getResources().getString(R.string.turniernichtabrufbar), Toast.LENGTH_SHORT).show();
				if (turniername_listJSON.equals("")) {
					finish();
					return;
				}
			}
		        // Reached after a successful download, or after a failed one when an older cache
		        // exists.
		        Intent intent = new Intent(context, ChooseTurnierActivity.class);
		        intent.putExtra("chooseTurnierMode", chooseTurnierMode);
		        context.startActivity(intent);
		}
	}
}
