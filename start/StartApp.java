/*
 * Starts the app as a phone would, with Robolectric as its host: the stand-in tournament server
 * with the sample tournaments of stubs/turniere, the app's server setting pointed at it, then the
 * manifest's launcher activity, set up as the tests do through AppTestBase. It prints what each
 * screen shows as it goes: the splash, the tournament list, then the tabs of the first tournament
 * and its first schedule row.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.rendafen.zehlendorf;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();

		Activity list = open(next(splash));
		ListView listView = (ListView) list.findViewById(R.id.lv_ids);
		click(listView, 0);

		FragmentActivity tabs = (FragmentActivity) open(next(list));
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		ActionBar actionBar = tabs.getActionBar();
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			actionBar.selectTab(actionBar.getTabAt(i));
			settle();
			Fragment page = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			System.out.println("\n== Tab " + actionBar.getTabAt(i).getText() + " (" + page.getClass().getSimpleName() + ")");
			print(page.getView(), "  ");
			if (pager.getCurrentItem() == 1) {
				click((ListView) page.getView().findViewById(R.id.listview_grouplist), 0);
				open(next(tabs));
			}
		}
	}

	private Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = start(type, intent);
		System.out.println("\n==== " + type.getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("Dialog:");
			print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		return activity;
	}

	@Override
	void click(ListView listView, int position) {
		System.out.println("\n> Tippen auf: " + ((TextView) listView.getAdapter().getView(position, null, listView)).getText());
		super.click(listView, position);
	}

	private void print(View view, String indent) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "- Zeile " + (i + 1) + ":");
				print(list.getAdapter().getView(i, null, (ViewGroup) list), indent + "    ");
			}
		} else if (view instanceof ViewGroup && !(view instanceof ViewPager)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
