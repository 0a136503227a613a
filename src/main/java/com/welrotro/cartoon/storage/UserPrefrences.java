/*
 * Keeps the user id and the time of the last cartoons-data read in a preference store reached
 * through the static instance pref; setReadCartoonsDataTime records the timestamp that
 * isNeedReadCartoonsData compares against.
 */
package com.welrotro.cartoon.storage;

import android.content.Context;

import com.welrotro.cartoon.util.SoftApplication;

public class UserPrefrences extends BasePreferences {
	public static UserPrefrences pref = new UserPrefrences();

	@Override
	protected String getFileName() {
		return "user";
	}

	protected UserPrefrences() {
		super(SoftApplication.getContext());
	}

	public UserPrefrences(Context context) {
		super(context);
	}

	private static final String userId = "userId";

	public static String getUserId() {
		return pref.getStringValue(userId, "");
	}

	public static void setUserId(String value) {
		pref.setStringValue(userId, value);
	}
	
	public static float getFreeSet() {
		return 0.3f;
	}
	
	private static final String readCartoonsDataTime = "readCartoonsDataTime";
	public static void setReadCartoonsDataTime() {
		pref.setLongValue(readCartoonsDataTime, System.currentTimeMillis());
	}
	
	public static boolean isNeedReadCartoonsData() {
		// True once more than 1000*60*30 = 1,800,000 ms, or 30 minutes, have passed since the
		// stored time; with the 0 default passed, a time that was never stored makes it true at
		// once.
		return System.currentTimeMillis()-pref.getLongValue(readCartoonsDataTime, 0)>(1000*60*30);
	}
	
}
