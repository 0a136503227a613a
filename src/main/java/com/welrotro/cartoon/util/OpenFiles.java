package com.welrotro.cartoon.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/**
 * 按文件类型打开文件
 */
public class OpenFiles {

	private static final String[][] TYPES = { { "apk", "application/vnd.android.package-archive" },
			{ "png", "image/*" }, { "jpg", "image/*" }, { "jpeg", "image/*" }, { "gif", "image/*" },
			{ "txt", "text/plain" }, { "html", "text/html" }, { "pdf", "application/pdf" },
			{ "mp3", "audio/*" }, { "mp4", "video/*" } };

	public static Intent open(Context ctx, File file) {
		String name = file.getName().toLowerCase(Locale.US);
		String ext = name.substring(name.lastIndexOf(".") + 1);
		String type = "*/*";
		for (String[] t : TYPES) {
			if (t[0].equals(ext)) {
				type = t[1];
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
