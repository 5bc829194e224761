package com.rendafen.zehlendorf;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Common set-up that every activity runs before setContentView.
 */
public class ActivityHelper {

	/**
	 * Locks the screen orientation to portrait.
	 */
	public static void initialize(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
