/*
 * Settings screen with two buttons: one shares an invitation text and one writes a mail.
 * onCreateView reads the bet group from "MyPrefs" and the username from "credentials", falling
 * back to "leer", and wires both buttons to onClick. Inviting first checks connectivity, then runs
 * MyAsyncTask. That task shows a blocking progress dialog, calls postData with the bet group and
 * "login" off the main thread, and then opens a share chooser. The pd field links the task's
 * steps: onPreExecute creates the dialog and onPostExecute dismisses it.
 */
package com.rendafen.zehlendorf;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

public class SettingsActivity extends Fragment implements View.OnClickListener, View.OnTouchListener  {
	private ListView listview_grouplist;
	private static final String TAG_MATCH_GROUP = "match_group";
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private Button btn_settings_inviteFriend;
	private Button btn_settings_Contact;
	private String wettgruppe;
	private String username;
	private Boolean admin;
    Context context;
    private ProgressDialog pd;
    private String newGroupPassword;
    private String responseString2;
    String responseString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.activity_settings, container, false);
				context = container.getContext();
				SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				wettgruppe=settings.getString("wettgruppe", "leer");
				SharedPreferences cred = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
					username = cred.getString("username", "leer");
				newGroupPassword = "";
				admin = false;

				btn_settings_inviteFriend = (Button) view.findViewById(R.id.btn_settings_inviteFriend);
				btn_settings_Contact = (Button) view.findViewById(R.id.btn_settings_Contact);
				

				// The fragment's own onTouch returns false, so touches on the root view are not
				// consumed.
				view.setOnTouchListener(this);
				btn_settings_inviteFriend.setOnClickListener(this);
				btn_settings_Contact.setOnClickListener(this);
				

				cd = new ConnectionDetector(context);
				return view;
				
	}

    @Override
    public void onClick(View arg0) {
        // Clicks from views with any other id are ignored.
        switch (arg0.getId()) {
        case R.id.btn_settings_Contact:
			contact();
        	break;
        case R.id.btn_settings_inviteFriend:
			inviteFriend();
        	break;
    	}
    }

	public void inviteFriend() {
	    cd = new ConnectionDetector(context);
	    isInternetPresent = cd.isConnectingToInternet();
	    // Without a connection only a toast is shown and no task or share dialog starts.
	    if(!isInternetPresent){
	    	Toast.makeText(context, this.getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
	    	
	    }
	    else {
			// The two strings become params[0] and params[1] of doInBackground, and from there the
			// arguments of postData.
			new MyAsyncTask().execute(wettgruppe,"login");
	    }
	}

	public class MyAsyncTask extends AsyncTask<String, Integer, Double>{

	    @Override
	    protected Double doInBackground(String... params) {
	    	// The return value is always null, so onPostExecute does not depend on its argument.
	    	postData(params[0],params[1]);
			return null;
	    }

	    @Override
	    protected void onPostExecute(Double result){
			// A fragment that left its activity while the task ran has nothing to share from.
			if (getActivity() == null) {
				return;
			}
			// pd is set in onPreExecute, which AsyncTask runs before this method, so the check
			// matters only if that step did not run.
			if (pd!=null) {
	            pd.dismiss();
	        }
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The invitation text is three resource strings joined directly with no separators,
			// with the app name in the middle.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.emailaddtext1)
					+ getResources().getString(R.string.app_name)
					+ getResources().getString(R.string.emailaddtext3));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.invitefriend)));
	    }


	    @Override
	    protected void onPreExecute(){
	    	pd = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
	        pd.setMessage(getResources().getString(R.string.pleasewait));
	        // Not cancelable, so the user cannot dismiss the dialog while postData runs.
	        pd.setCancelable(false);
	        pd.setIndeterminate(true);
	        pd.show();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress){
	    }

		public void postData(String wettgruppe, String type) {
		}
	}
    /**
     * Opens a chooser for the mail with subject and mailto address; its failures are caught and
     * reported as a toast.
     */
    public void contact() {
        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.emailcontactheader) + " \""
                        + getResources().getString(R.string.app_name) + "\"");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // Intent.setData clears the type set above, so the chooser matches only on the mailto
        // scheme of ACTION_SENDTO.
        emailIntent.setData(Uri.parse("mailto:"
                + "info@turnierapp.example"));
        // Starts the chosen mail app in a new task.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(Intent.createChooser(emailIntent, getResources()
                    .getString(R.string.sendmailprocess)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
            								   getResources().getString(R.string.nomailclients),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context,
                    getResources().getString(R.string.nomailaccount),
                    Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
