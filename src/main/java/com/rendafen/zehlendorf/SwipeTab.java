/*
 * Hosts the four-page tournament view: a ViewPager backed by TabPagerAdapter and action-bar tabs
 * kept in step both ways, so swiping selects a tab and selecting a tab moves the pager. Back
 * navigation depends on the chooseTurnierMode extra from the caller. It returns either to
 * ChooseTurnierActivity or to SplashActivity with the close extra, which makes the splash finish.
 */
package com.rendafen.zehlendorf;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class SwipeTab extends FragmentActivity implements ActionBar.TabListener {
 
    private ViewPager viewPager;
    private TabPagerAdapter mAdapter;
    private ActionBar actionBar;
    private String[] tabs = { "a", "b", "c", "d"};
    private boolean chooseTurnierMode;
    private SharedPreferences turnierData;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 	    ActivityHelper.initialize(this);
        setContentView(R.layout.tab_main);
        getActionBar().setTitle(getResources().getString(R.string.app_name));
        // Defaults to true when the extra is missing, so back then returns to the tournament
        // chooser.
        chooseTurnierMode = getIntent().getBooleanExtra("chooseTurnierMode",true);

        // Initialization
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
 
        // The tab index is used directly as the page index, so the order of the addTab calls below
        // must match the order of the pages.
        viewPager.setAdapter(mAdapter);
        actionBar.setHomeButtonEnabled(false);

        // Tabs mode must be set for the action bar to show the tabs added below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
 
        // Adding Tabs
        actionBar.addTab(
        		actionBar.newTab()
                .setText(getResources().getString(R.string.tab_info))
                .setTabListener(this));
        actionBar.addTab(
        		actionBar.newTab()
                .setText(getResources().getString(R.string.tab_spielplan))
                .setTabListener(this));
        actionBar.addTab(
        		actionBar.newTab()
                .setText(getResources().getString(R.string.tab_ort))
                .setTabListener(this));
        actionBar.addTab(
        		actionBar.newTab()
                .setText(getResources().getString(R.string.tab_mehr))
                .setTabListener(this));
        /**
         * on swiping the viewpager make respective tab selected
         * */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 
            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }
 
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
 
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
 
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
 
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }
 
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    
    @Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of the target;
		// in the else branch SplashActivity reads the close extra in onCreate and finishes.
		if(chooseTurnierMode==true){
        	Intent i=new Intent(getApplicationContext(), ChooseTurnierActivity.class); 
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            startActivity(i);
		}else{
        	Intent i=new Intent(getApplicationContext(), SplashActivity.class); 
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(SplashActivity.CLOSE_APP, SplashActivity.CLOSE_APP);
            startActivity(i);
		}
	}
}
