// Stand-in for the Baidu ad SDK's AdView: only the app id setting the app calls.
package com.baidu.mobads;

import android.content.Context;

public class AdView {
	static String appSid;

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}
}
