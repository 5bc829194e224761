/*
 * Takes a tournament id from a text field, downloads that tournament and opens
 * ChooseTurnierActivity for it alone. Tapping the button starts MyAsyncTask, which posts to the
 * server address with the id appended. On the main thread, onPostExecute then parses the answer,
 * stores it and starts the next screen. The stored tournament list is replaced by this one name.
 */
package com.rendafen.zehlendorf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user type one tournament id, downloads that tournament and opens it through
 * ChooseTurnierActivity without the list.
 */
public class ChooseIDActivity extends Activity implements View.OnClickListener {
	private EditText et_id;
	private Button btn_id;
	private SharedPreferences turnierData;
	private SharedPreferences appData;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);
		setContentView(R.layout.activity_choose_id);
		context = this;
		turnierData = getSharedPreferences(SplashActivity.TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
		appData = getSharedPreferences(SplashActivity.APP_PREFS_NAME, Context.MODE_PRIVATE);
		et_id = (EditText) findViewById(R.id.et_id);
		btn_id = (Button) findViewById(R.id.btn_id);
		btn_id.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id is trimmed first. An empty field still sends a request, for the bare server
		// address.
		new MyAsyncTask().execute(et_id.getText().toString().trim());
	}

	/**
	 * Fetches the JSON of one id and stores it in turnierData under the unescaped tournament name,
	 * with the one-name list as turnier_list, then opens the tournament.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// If the request throws, this stays empty. The JSONObject parse in onPostExecute then
			// fails, and the toast shows instead of a crash.
			String result = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(SplashActivity.SERVER_URL + params[0]);
				httpPost.setEntity(new UrlEncodedFormEntity(new ArrayList<NameValuePair>()));
				HttpResponse response = httpClient.execute(httpPost);
				result = EntityUtils.toString(response.getEntity(), "utf-8");
			} catch (IOException e) {
				Log.e("IOException", e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Non-JSON text or a missing name key throws JSONException, which the catch below
				// handles. Unescaping turns entities such as "&amp;" into "&" before the name
				// becomes a key.
				String turniername = StringEscapeUtils.unescapeHtml4(new JSONObject(result).getString("name")).trim();
				ArrayList<String> turniername_list = new ArrayList<String>();
				turniername_list.add(turniername);
				turnierData.edit().putString(turniername, result).commit();
				// The list becomes a one-element JSON array, such as ["Zehlendorf-Cup 2026:
				// Hallenliga"]. Any earlier list is overwritten.
				appData.edit().putString("turnier_list", new Gson().toJson(turniername_list)).commit();
				Intent intent = new Intent(context, ChooseTurnierActivity.class);
				// False makes ChooseTurnierActivity skip the list. StartTest shows it then goes
				// straight to SwipeTab with this tournament current.
				intent.putExtra("chooseTurnierMode", false);
				startActivity(intent);
			} catch (JSONException e) {
				Toast.makeText(context, getResources().getString(R.string.turniernichtabrufbar), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
