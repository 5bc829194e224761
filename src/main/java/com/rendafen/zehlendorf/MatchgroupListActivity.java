/*
 * Shows a tournament's navigation list and opens SingleMatchgroupActivity for the row that is
 * tapped. onCreateView reads the current tournament id from the "appData" preferences and looks up
 * that tournament's JSON in "turnierData". If no JSON is stored it only shows a toast; otherwise
 * MyAsyncTask reloads the JSON into its result field. onPostExecute then builds groupRows
 * according to the stored modus: group rows, match-day rows, or a single "Zu den Spielen" row.
 * ListClickHandler reads the same groupRows and turns the row text and position into the "Gruppe"
 * and "Titel" extras.
 */
package com.rendafen.zehlendorf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchgroupListActivity extends Fragment  {
	private static final String TAG_MATCH_GROUP = "match_group";
	private View view;
	private ListView listview_grouplist;
	private TextView tv_group;
	private ArrayList<String> groupnames;
	private List<String> gruppen;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Rebuilt by whichever build path runs and read by ListClickHandler by list position, so it
	 * must be the same list the current adapter was made from; each map holds only the
	 * TAG_MATCH_GROUP key.
	 */
	private ArrayList<HashMap<String, String>> groupRows;
	Context context;
	private SharedPreferences appData;
	private SharedPreferences turnierData;
	public static final String APP_PREFS_MODUS="modus";
	private String TURNIER_PREFS_ID = "current_turnier";
    private String TURNIER_PREFS_MODUS = "modus";
    public static final String APP_PREFS_NAME="appData";

	public static final String TURNIER_PREFS_NAME="turnierData";
	private String modus;
	private String current_turnier;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.activity_grouplist,
			container, false);
		 
		 listview_grouplist = (ListView) view.findViewById(R.id.listview_grouplist);
		 tv_group = (TextView) view.findViewById(R.id.tv_group);
		 context = container.getContext();
		 cd = new ConnectionDetector(context);

		 appData = context.getSharedPreferences(APP_PREFS_NAME,
                 Context.MODE_PRIVATE);
		 turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME,
				 Context.MODE_PRIVATE);
		 // "leer" is the fallback for both preferences read here and below, and acts as the marker
		 // for "not stored".
		 modus=appData.getString(APP_PREFS_MODUS,"leer");
		 current_turnier=appData.getString(TURNIER_PREFS_ID,"leer");
		 // The stored tournament JSON is keyed by the tournament id, so a missing id or missing
		 // JSON both end in the toast and no task is started.
		 if(turnierData.getString(current_turnier,"leer").equals("leer"))
			 Toast.makeText(context, this.getResources().getString(R.string.bitteneustarten),Toast.LENGTH_SHORT).show();
		 else
			 new MyAsyncTask().execute();
		return view;
	}
	public class ListClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> a1, View v, int position,
				long id) {
			// The position indexes groupRows directly because each SimpleAdapter below is created
			// over that same list.
			String text =groupRows.get(position).get(TAG_MATCH_GROUP);
			
			// Rows are matched with contains and in this order, so any label containing one of
			// these words takes that special route instead of the group branch at the end.
			if (text.contains("Finalrunde")) {
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				// -1 marks the final round.
				intent.putExtra("Gruppe",-1);
				intent.putExtra("Titel",text);
				startActivity(intent);
			}
			else if (text.contains("Tabelle")) {
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				// -2 marks the league table row that showMatchDays puts first.
				intent.putExtra("Gruppe",-2);
				intent.putExtra("Titel",text);
				startActivity(intent);
			}
			else if (text.contains("Zu den Spielen")) {
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				intent.putExtra("Gruppe", 0);
				// The title sent is "Spielübersicht" rather than the row text.
				intent.putExtra("Titel","Spielübersicht");
				startActivity(intent);
			}
			else if (text.contains("Alle Spiele")) {
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				intent.putExtra("Gruppe", 0);
				intent.putExtra("Titel","Alle Spiele");
				startActivity(intent);
			}
			else {
				// For ordinary rows the list position is passed as the group index, which holds
				// only while group rows come first in groupRows, as showGroups builds it.
				Intent intent = new Intent(context, SingleMatchgroupActivity.class);
				// Example: groups A and B plus one final group X give rows A, B, X, "Alle Spiele",
				// so tapping X sends Gruppe 2.
				intent.putExtra("Gruppe",position);
				intent.putExtra("Titel",text);
				startActivity(intent);
			}
	                       
		}
	
	}
	
	
	class MyAsyncTask extends AsyncTask<String, String, Void>{
 	    /**
 	     * Built when the task is constructed, so context must already be set by onCreateView.
 	     */
 	    private ProgressDialog progressDialog = new ProgressDialog(context);
 	    InputStream inputStream = null;
 	    String result = "";
 	    @Override
 	    protected void onPreExecute() {
	        progressDialog.setMessage("");
	        progressDialog.show();
 	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
 	            public void onCancel(DialogInterface arg0) {
 	                // Cancelling the task means AsyncTask skips onPostExecute, so no list is built
 	                // and the dialog is not dismissed there.
 	                MyAsyncTask.this.cancel(true);
 	            }
 	        });

 	    }

 	    @SuppressWarnings("deprecation")
 		@Override
 	    protected Void doInBackground(String... params) {
	        turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME,
                Context.MODE_PRIVATE);
	      	// Read again here, so result holds the JSON text or "leer"; "leer" is not valid JSON,
	      	// so the build methods below catch the parse error and leave the list unset.
	      	result=turnierData.getString(current_turnier, "leer");
	        return null;
 	    }


 	   	@Override    
 	    protected void onPostExecute(Void v) {
	   		HashMap<String, String> map;
	   		// Any modus not listed here, including the "leer" fallback, builds no list, and the
	   		// dialog is still dismissed below.
	   		switch (modus) {
		    case "8Groups,Eights-,Quarter-,Half,Pl3,Final":
		    case "8Groups,Sixtenths-,Eights-,Quarter-,Half,Pl3,Final":
		    case "4Groups,Quarter-,Half-,Pl3,Final":
		    case "2Groups,Half-,allPl,Final":
		    case "2Groups,allPl,Final":
		    case "2Groups,Quarter-,Half-,allPl,Final":
		    case "TwoGroupsAndWinnerLoserGroups_TakeOverResultsFromGroupMatches":
		    case "TwoGroupsAndWinnerLoserGroups_DontTakeOverResultsFromGroupMatches":
		    case "nGroupsOnly":
		    	showGroups();
		    	break;
		        
		    // League mode lists a table row and one row per match day.
		    case "OneGroup_League":
		    	showMatchDays();
		    	break;
			
			// Single-list modes get just one row leading to the match overview.
			case "OneGroup_OneDay":
			case "KOFinalOnly":
				map = new HashMap<String, String>();
				map.put(TAG_MATCH_GROUP, "Zu den Spielen");
				groupRows=new ArrayList<HashMap<String, String>>();
				groupRows.add(map);
				listview_grouplist.setAdapter(new SimpleAdapter(context, groupRows, R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {R.id.tv_group}));
				listview_grouplist.setOnItemClickListener(new ListClickHandler());
				break;
	   		}
	   		progressDialog.dismiss();
	   	}

	    public void showGroups() {
			groupRows=new ArrayList<HashMap<String, String>>();
        	groupnames=new ArrayList<String>();
        	JSONObject jsonObj;
        
        	try {
        		jsonObj = new JSONObject(result);
        		// Without a "groups" array the else branch below shows only "Zu den Spielen".
        		if (jsonObj.has("groups")){
        			// Getting JSON Array
        			JSONArray groups = jsonObj.getJSONArray("groups");
	    			for (int i = 0; i < groups.length(); i++) {
	    				JSONObject g = (JSONObject) groups.get(i);
	    				HashMap<String, String> map = new HashMap<String, String>();			    	   					
						// A group's label is its HTML-unescaped "name", or its "displayId" when no
						// name is present.
						if (g.has("name"))
							map.put(TAG_MATCH_GROUP, StringEscapeUtils.unescapeHtml4(g.getString("name")));
			    		else
			    			map.put(TAG_MATCH_GROUP, StringEscapeUtils.unescapeHtml4(g.getString("displayId")));
	    				groupRows.add(map);
	    			}
	    			// Final matches without final groups are reached through one "Finalrunde" row.
	    			if (jsonObj.has("finalMatches")&&!jsonObj.has("finalGroups")) {
	    				HashMap<String, String> map = new HashMap<String, String>();
	    				map.put(TAG_MATCH_GROUP,"Finalrunde");
	    				groupRows.add(map);
	    			}
	    			// With final groups present, each one gets its own row after the groups,
	    			// taking the positions that follow them.
	    			if (jsonObj.has("finalMatches")&&jsonObj.has("finalGroups")) {
		    			// Getting JSON Array
	    				JSONArray finalGroups = jsonObj.getJSONArray("finalGroups");
		    			for (int i = 0; i < finalGroups.length(); i++) {
		    				JSONObject fg = (JSONObject) finalGroups.get(i);
		    				HashMap<String, String> map = new HashMap<String, String>();			    	   					
							map.put(TAG_MATCH_GROUP, StringEscapeUtils.unescapeHtml4(fg.getString("name")));
		    				groupRows.add(map);
		    			}
	    			}
	    			// "Alle Spiele" is always the last row in this branch.
	    			HashMap<String, String> map = new HashMap<String, String>();
    				map.put(TAG_MATCH_GROUP,"Alle Spiele");
    				groupRows.add(map);
	    			listview_grouplist.setAdapter(new SimpleAdapter(context, groupRows, R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {R.id.tv_group}));
	    			listview_grouplist.setOnItemClickListener(new ListClickHandler());
        		}
    			else {
    				HashMap<String, String> map = new HashMap<String, String>();
    				map.put(TAG_MATCH_GROUP,"Zu den Spielen");
    				groupRows.add(map);
	    			listview_grouplist.setAdapter(new SimpleAdapter(context, groupRows, R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {R.id.tv_group}));
	    			listview_grouplist.setOnItemClickListener(new ListClickHandler());
    			}
	    			
        	} catch (JSONException e) {
    			e.printStackTrace();
    		}
	    	 
	    }
	    
	    public void showMatchDays() {
			groupRows=new ArrayList<HashMap<String, String>>();
	    	JSONObject jsonObj;

	    	try {
	    		jsonObj = new JSONObject(result);
	    		// The value is not used; the call only makes a missing or non-numeric
	    		// "numMatchDays" throw, which aborts the list.
	    		jsonObj.getInt("numMatchDays");
    			// Getting JSON Array
    			JSONArray groupMatches = jsonObj.getJSONArray("groupMatches");
		    	HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put(TAG_MATCH_GROUP, "Tabelle");
				groupRows.add(map2);
				// Starting at 0 means the first match opens a row unless its matchDay is 0.
				int currentMatchDay=0;
    			for (int i = 0; i < groupMatches.length(); i++) {
    				JSONObject gM = (JSONObject) groupMatches.get(i);
    				// A row is added only when matchDay changes from the previous match, so days
    				// 1,1,2,1 give rows for 1, 2 and 1 again; the array is expected to be grouped
    				// by day.
    				if (gM.getInt("matchDay")!=currentMatchDay) {
    					HashMap<String, String> map = new HashMap<String, String>();
    					currentMatchDay=gM.getInt("matchDay");
    					// The label is texts.Spieltag, the day number, and the first ten
    					// characters of that match's dateAndTime in brackets; the first tapped day
    					// row sends Gruppe 1 because "Tabelle" is at 0.
    					map.put(TAG_MATCH_GROUP,jsonObj.getJSONObject("texts").getString("Spieltag")+" "+
    							StringEscapeUtils.unescapeHtml4(gM.getString("matchDay")) + " ("+
    							StringEscapeUtils.unescapeHtml4(gM.getString("dateAndTime")).substring(0,10)+")");
	    				groupRows.add(map);
    				}
    			}
    			listview_grouplist.setAdapter(new SimpleAdapter(context, groupRows, R.layout.activity_grouplist_item, new String[] { TAG_MATCH_GROUP }, new int[] {R.id.tv_group}));
    			listview_grouplist.setOnItemClickListener(new ListClickHandler());
	    	} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
}
