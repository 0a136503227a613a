package com.telnetec.ads;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

public class SystemInfoUtil {
	/** The device's android id, model and OS version as JSON text. */
	public static String getSystemInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("aid", SystemInfo.getAndroidId(context));
			obj.put("md", Build.MODEL);
			obj.put("os", Build.VERSION.RELEASE);
		} catch (Exception e) {
		}
		return obj.toString();
	}
}
