// Stand-in for the ShareSDK framework: only what the app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
