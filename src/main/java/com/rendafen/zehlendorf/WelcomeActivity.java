/*
 * Shows the details of the current tournament, which are stored as JSON in shared preferences, and
 * lets the user add the tournament to a calendar. onCreateView inflates the layout and wires the
 * listeners. It then looks up the current tournament id in the app preferences and uses that id as
 * the key for the tournament JSON, filling each text view with HTML-unescaped fields. Clicking the
 * logo opens the URL held in its view tag. The calendar button repeats the same two-step lookup
 * and starts a calendar edit screen.
 */
package com.rendafen.zehlendorf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Fragment
        implements View.OnClickListener, View.OnTouchListener {

    public static final String TURNIER_PREFS_NAME = "turnierData";
    public static final String APP_PREFS_NAME = "appData";
    public static final String APP_PREFS_MODUS = "modus";

    private TextView tv_turniername;
    private TextView tv_zeitraum_content;
    private TextView tv_ort_content;
    private TextView tv_veranstalter_content;
    private TextView tv_beginn_content;
    private TextView tv_spieldauer_content;
    private Button btn_turnierinkalender;
    private ImageView iv_tipstarlogo1;
    private SharedPreferences appData;
    private SharedPreferences turnierData;
    /**
     * Key in the app preferences whose value is the id of the current tournament; that id is
     * itself the key under which the tournament JSON sits in the tournament preferences.
     */
    private String TURNIER_PREFS_ID = "current_turnier";
    private String jsonData;
    private String current_turnier;
    /**
     * Set from the container in onCreateView, so toKalender only works once the view has been
     * created.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_welcome, container, false);
        tv_turniername = (TextView) v.findViewById(R.id.tv_turniername);
        tv_ort_content = (TextView) v.findViewById(R.id.tv_ort_content);
        tv_zeitraum_content = (TextView) v.findViewById(R.id.tv_zeitraum_content);
        tv_veranstalter_content = (TextView) v.findViewById(R.id.tv_veranstalter_content);
        tv_beginn_content = (TextView) v.findViewById(R.id.tv_beginn_content);
        tv_spieldauer_content = (TextView) v.findViewById(R.id.tv_spieldauer_content);
        iv_tipstarlogo1 = (ImageView) v.findViewById(R.id.tipstarlogo1);
        context = container.getContext();
        btn_turnierinkalender=(Button) v.findViewById(R.id.btn_turnierinkalender);

        // Touches on the root view are observed but never consumed, because onTouch returns false.
        v.setOnTouchListener(this);
        btn_turnierinkalender.setOnClickListener(this);
        iv_tipstarlogo1.setOnClickListener(this);

        // Prüfen, ob App-Daten gespeichert
        context = container.getContext();
        turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
        appData = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        // If no id is stored, "leer" becomes the key of the next lookup, which then normally also
        // falls back to "leer".
        current_turnier = appData.getString(TURNIER_PREFS_ID, "leer");
        jsonData = turnierData.getString(current_turnier, "leer");
        // Only the "leer" marker is checked here; stored text that is not valid JSON is handled by
        // the catch blocks below, and the views keep their layout defaults.
        if (jsonData.equals("leer")) {
            Toast.makeText( context, this.getResources().getString(R.string.bitteneustarten), Toast.LENGTH_SHORT).show();
        }
        else
        {
            try {
                try {
                    JSONObject jsonRootObject = new JSONObject(jsonData);
                    String name=StringEscapeUtils.unescapeHtml4( jsonRootObject.getString("name"));
                    // Removes every occurrence of the prefix string from the name, not just a
                    // leading one; for example, with prefix "X ", the name "X Cup" becomes "Cup".
                    tv_turniername.setText(name.replace( getResources().getString(R.string.turniernamepraefixtoremove), ""));
                    // Venue name, street and "zip city" go on three lines; a missing location key
                    // throws JSONException before any later field is set.
                    String ort=jsonRootObject.getJSONObject("location").getString("name")+"\n"+ jsonRootObject.getJSONObject("location").getString("streetnum")+"\n"+jsonRootObject.getJSONObject("location").getString("zip")+" "+ jsonRootObject.getJSONObject("location").getString("city");
                    tv_ort_content.setText(StringEscapeUtils.unescapeHtml4( ort) );
                    // Start and end appear on separate lines with "bis" between them.
                    String zeitraum=jsonRootObject.getString("startDateAndTime")+"\nbis\n"+ jsonRootObject.getString("endDateAndTime");
                    tv_zeitraum_content.setText(StringEscapeUtils.unescapeHtml4( zeitraum));
                    tv_veranstalter_content.setText(StringEscapeUtils.unescapeHtml4( jsonRootObject.getJSONObject("presenter").getString("name")));
                    tv_beginn_content.setText(StringEscapeUtils.unescapeHtml4( jsonRootObject.getString("startDateAndTime")));
                    // Example: "Spieldauer: 10 min, 8 min" loses its label to give "10 min, 8
                    // min", and the replaceAll below turns that into the two lines "10 min" and "8
                    // min".
                    String dauer=removeWords(jsonRootObject.getString("groupMatchDuration"), "Spieldauer: " );
                    tv_spieldauer_content.setText( StringEscapeUtils.unescapeHtml4(dauer.replaceAll(", ","\n")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                    // Catches any other exception, such as a failed resource lookup, and only logs
                    // it.
                    Log.e("StriBuild&BuffRea", "Error converting result " + e.toString());

            }
        }

        return v;
    }

    @Override
    public void onClick(View v) {

        // Any other view id is ignored.
        switch (v.getId()) {
            case R.id.tipstarlogo1:
                openBrowser(iv_tipstarlogo1);
                break;
            case R.id.btn_turnierinkalender:
                toKalender();
                break;
        }

    }

    public void openBrowser(View v) {

        // The tag must hold the URL as a String; any other tag type fails the cast.
        String target = (String) v.getTag();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // BROWSABLE limits the resolved activities to those that can open links from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(target));
        startActivity(intent);
    }

    public void toKalender () {

        // The preferences are read again here rather than reusing the fields, so a tournament
        // switched since onCreateView is picked up.
        turnierData = context.getSharedPreferences(TURNIER_PREFS_NAME, Context.MODE_PRIVATE);
        appData = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        current_turnier = appData.getString(TURNIER_PREFS_ID, "leer");
        jsonData = turnierData.getString(current_turnier, "leer");
        if (jsonData.equals("leer")) {
            Toast.makeText(context , this.getResources().getString(R.string.bitteneustartenturnierdatennichtladbar), Toast.LENGTH_SHORT).show();
        }
        else
        {
            try {
                try {

                    JSONObject jsonRootObject = new JSONObject(jsonData);
                    String titel = StringEscapeUtils.unescapeHtml4( jsonRootObject.getString("name"));
                    // Joined with commas onto one line, because the calendar location field is a
                    // single line.
                    String ort = jsonRootObject.getJSONObject("location").getString("name")
                            + ", "+ jsonRootObject.getJSONObject("location").getString("streetnum")
                            + ", "+jsonRootObject.getJSONObject("location").getString("zip")+" "
                            +jsonRootObject.getJSONObject("location").getString("city");
                    String beginn=StringEscapeUtils.unescapeHtml4( jsonRootObject.getString("startDateAndTime"));
                    String ende=StringEscapeUtils.unescapeHtml4( jsonRootObject.getString("endDateAndTime"));

                    // Expects the pattern year-month-day hours:minutes:seconds, parsed in the
                    // device's default time zone; if either string fails to parse, no intent is
                    // sent.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date mDate = sdf.parse(beginn);
                        long timeInMillisecondsBeginn = mDate.getTime();
                        Date mDate2 = sdf.parse(ende);
                        long timeInMillisecondsEnde = mDate2.getTime();
                        System.out.println("Date in milli :: " + timeInMillisecondsBeginn);

                        // ACTION_EDIT with the calendar event item type opens an event editor
                        // prefilled from these extras; beginTime and endTime are epoch
                        // milliseconds.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", timeInMillisecondsBeginn);
                        intent.putExtra("eventLocation", ort);

                        intent.putExtra("endTime", timeInMillisecondsEnde);
                        intent.putExtra("title", titel);
                        startActivity(intent);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("StriBuild&BuffRea", "Error converting result " + e.toString());

            }
        }
    }


    /**
     * Removes every occurrence of removeString from changeString, matched as literal text rather
     * than as a pattern.
     */
    public static String removeWords(String changeString, String removeString) {
        return changeString.replace(removeString, "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event for other handlers.
        return false;
    }
}
