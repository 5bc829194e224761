/*
 * Fragment for the venue tab. It reads the current tournament key from appData and loads that
 * tournament's stored JSON from turnierData. From that JSON it takes locationStr, with ", " turned
 * into line breaks. It then shows a hybrid map with one marker at coordinates taken from a string
 * resource. It also has an AsyncTask that pulls six fields from the same JSON into a list, and a
 * small string helper.
 */
package com.rendafen.zehlendorf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnierortActivity extends Fragment {
	public static final String APP_PREFS_NAME = "appData";
	public static final String APP_PREFS_MODUS = "modus";
	public static final String TURNIER_PREFS_NAME = "turnierData";
	private String TURNIER_PREFS_ID = "current_turnier";
	private SharedPreferences appData;
	private SharedPreferences turnierData;
	private String jsonData;
	private String current_turnier;
	private String ort ;
	private String turniername;
	private GoogleMap googleMap;
	Context context;
	private SupportMapFragment mSupportMapFragment;
	
	@Override
	  public View onCreateView(LayoutInflater inflater,
	      ViewGroup container, Bundle savedInstanceState) {
		// The context comes from the container, so this view must be inflated with a non-null
		// parent.
		context = container.getContext();
		turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
	    appData = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
	    
	    
	    // Both lookups fall back to "leer"; when either misses, the toast asks for a restart, and
	    // ort and turniername stay null, so the marker gets no title or snippet.
	    current_turnier = (appData.getString(TURNIER_PREFS_ID, "leer"));
	    jsonData = turnierData.getString(current_turnier, "leer");
	    if(jsonData.equals("leer")){
	    	Toast.makeText(context, getResources().getString(R.string.bitteneustarten),Toast.LENGTH_SHORT).show();
	    }else{
			try{
				try{
					JSONObject jObject =new JSONObject(jsonData);
					// Example: "Hall, Street 1, Town" becomes three lines; the split happens
					// before HTML unescaping.
					ort = StringEscapeUtils.unescapeHtml4(jObject.getString("locationStr").replaceAll(", ","\n"));
					// The marker title is the app name, not the tournament's name.
					turniername = getResources().getString(R.string.app_name);
				}catch(JSONException e){
										e.printStackTrace();
				}
	        }catch(Exception e){
	        	Log.e("StriBuild&BuffRea", "Error converting result " + e.toString());
	      	}
		}

		// Take care: --- check for existing SupportMapFragment (savedInstanceState)
		mSupportMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
		
		if (mSupportMapFragment == null) {
			mSupportMapFragment = SupportMapFragment.newInstance();
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			// The commit runs asynchronously; getMapAsync below is called on the new instance
			// right away and delivers the map once it is ready.
			fragmentTransaction.replace(R.id.map, mSupportMapFragment).commit();
		}

		if (mSupportMapFragment != null) {
			mSupportMapFragment.getMapAsync(new OnMapReadyCallback(){
			     @Override
			     public void onMapReady(GoogleMap googleMap) {
			    	if (googleMap != null) {
			    		UiSettings mapUiSettings;
			    		mapUiSettings = googleMap.getUiSettings();
			    		mapUiSettings.setAllGesturesEnabled(true);
						String koordinaten = getResources().getString(R.string.koordinaten);
						// The resource must hold "latitude,longitude" as two decimal numbers; a
						// missing comma or a non-number throws inside the callback.
						String[] koord = koordinaten.split(",");
						double koordx = Double.parseDouble(koord[0]);
						double koordy = Double.parseDouble(koord[1]);
	    	    		LatLng latLong =new LatLng(koordx,koordy);
	    	    		googleMap.addMarker(new MarkerOptions().position(latLong).title(turniername).snippet(ort));
	    	    		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	    				// Zoom 18 is close to street level, centred on the marker.
	    				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLong).zoom(18).build()));
			    	}
			     }
			 });		    			
						
			}	    
		 View rootView = inflater.inflate(R.layout.activity_turnierort, container, false); 	    
		 return rootView;
	  }
	  
	    /**
	     * Shows a cancellable progress dialog, then parses jsonData in the background into name,
	     * locationStr, matchDuraStr, timeStr, startDateAndTime and endDateAndTime, in that order;
	     * a missing key stops the list at that point and keeps the entries before it.
	     */
	    class MyAsyncTask_getWelcomeData extends AsyncTask<String, String, ArrayList> {
			private ProgressDialog progressDialog = new ProgressDialog(context);
			InputStream inputStream = null;
			String result = "";


			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("");
				progressDialog.show();
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						// Cancelling the dialog cancels the task as well.
						MyAsyncTask_getWelcomeData.this.cancel(true);
					}
				});
			}

			@Override
			protected ArrayList<String> doInBackground(String... params)
			{
				ArrayList<String> welcomeData = new ArrayList<String>();
			      try{
				    result = jsonData;
					try{
						JSONObject jObject =new JSONObject(result);
						welcomeData.add(jObject.getString("name"));
						welcomeData.add(jObject.getString("locationStr"));		
						welcomeData.add(jObject.getString("matchDuraStr"));		
						welcomeData.add(jObject.getString("timeStr"));	
						welcomeData.add(jObject.getString("startDateAndTime"));	
						welcomeData.add(jObject.getString("endDateAndTime"));	
					}catch(JSONException e){
						e.printStackTrace();
					}

			      }catch(Exception e){
			        Log.e("StriBuild&BuffRea", "Error converting result " + e.toString());
			      }
	         progressDialog.dismiss();
				return welcomeData;
			}
		}
		/**
		 * Removes every literal occurrence, not a regex match; for example, removeWords("a-b-c",
		 * "-") gives "abc".
		 */
		public static String removeWords(String changeString, String removeString) 
	    {          
	        return changeString.replace(removeString, "");
	    }
}
