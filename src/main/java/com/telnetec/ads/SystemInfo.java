/*
 * Returns the device's ANDROID_ID setting, or an empty string when reading the settings throws.
 */
package com.telnetec.ads;

import android.content.Context;
import android.provider.Settings;

public class SystemInfo {
	public static String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			return "";
		}
	}
}
