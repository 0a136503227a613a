/*
 * Reads IMEI and IMSI through TelephonyManager; any Throwable, such as a SecurityException without
 * the permission, yields an empty string instead.
 */
package com.telnetec.ads;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * IMEI and IMSI, or "" where the phone state cannot be read.
 */
public class DeviceInfo {
	public static String getDeviceId(Context context) {
		try {
			// A null from the manager is returned unchanged, so callers can get null as well as an
			// empty string.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getSubscriberId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Throwable e) {
			return "";
		}
	}
}
