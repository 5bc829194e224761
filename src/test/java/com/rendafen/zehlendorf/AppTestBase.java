package com.rendafen.zehlendorf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import turnierserver.TurnierServer;

/**
 * Starts the stand-in server once, with the app's server setting pointed at it, and runs every
 * AsyncTask of the app on an executor that the tests drive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String GRUPPEN = "1622111574";
	static final String FINALRUNDE = "1652590965";
	static final String LIGA = "1621776763";
	static final String KO = "1622815897";
	static final String EIN_TAG = "1622815837";
	static final String SIEGER_VERLIERER = "1622815787";
	static final String VORGAENGER = "1621786118";

	/**
	 * What the stand-in server serves: a fresh copy of stubs/turniere for each test, so a test
	 * can take an id away.
	 */
	static final File SERVED = new File("target/turniere");

	final PausedExecutorService executor = new PausedExecutorService();
	Application app;

	@Before
	public void setUpApp() throws Exception {
		SERVED.mkdirs();
		for (File file : new File("stubs/turniere").listFiles()) {
			Files.copy(file.toPath(), new File(SERVED, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		if (System.getProperty("turnierserver") == null) {
			System.setProperty("turnierserver", TurnierServer.start(0, SERVED));
		}
		ShadowPausedAsyncTask.overrideExecutor(executor);
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper and the background tasks until neither has work left. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static String json(String id) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/turniere", id + ".json")), "UTF-8");
	}

	/**
	 * Stores a tournament and the id list as the start does and makes the tournament the current
	 * one as the list does.
	 */
	String choose(String json) throws Exception {
		String name = StringEscapeUtils.unescapeHtml4(new JSONObject(json).getString("name"));
		prefs(SplashActivity.TURNIER_PREFS_NAME).edit().putString(name, json).commit();
		prefs(SplashActivity.APP_PREFS_NAME).edit().putString("current_turnier", name)
				.putString("id_list", "[\"" + GRUPPEN + "\",\"" + LIGA + "\"]")
				.putString("modus", new ChooseTurnierActivity().checkTournamentMode(json)).commit();
		return name;
	}

	/** The visible texts of a view and its children, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The texts of each row that a list's adapter makes. */
	static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** Taps a row of a list as a user does. */
	void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}
}
