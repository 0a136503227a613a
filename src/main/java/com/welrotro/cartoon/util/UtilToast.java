/*
 * Shows a toast through the application context, with a short duration for texts of up to 8
 * characters, a long one for longer texts, and nothing for null or empty text.
 */
package com.welrotro.cartoon.util;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示信息显示
*/
 
public class UtilToast {
	public static void show(String text) {
		if(!TextUtils.isEmpty(text)){
			if (text.length() <= 8) {
				Toast.makeText(SoftApplication.getContext(), text, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SoftApplication.getContext(), text, Toast.LENGTH_LONG).show();
				}
		} 
	}
}
