// Stand-in for the Umeng analytics SDK: only what the app calls; nothing is recorded.
package com.umeng.analytics;

public class MobclickAgent {
	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
