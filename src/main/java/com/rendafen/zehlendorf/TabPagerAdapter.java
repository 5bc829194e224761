/*
 * Builds a new page fragment for each pager position. Positions 0 to 3 give WelcomeActivity,
 * MatchgroupListActivity, TurnierortActivity and SettingsActivity.
 */
package com.rendafen.zehlendorf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four pages of SwipeTab, in the order of its tabs.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new WelcomeActivity();
		case 1:
			return new MatchgroupListActivity();
		case 2:
			return new TurnierortActivity();
		default:
			return new SettingsActivity();
		}
	}

	@Override
	public int getCount() {
		// Because the count is 4, the default branch above is only reached for index 3.
		return 4;
	}
}
