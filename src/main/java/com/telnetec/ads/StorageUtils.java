/*
 * Small file helpers that AdDatabase uses to locate, test and remove its database file under the
 * app's data directory.
 */
package com.telnetec.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class StorageUtils {
	public static boolean fileExists(String name) {
		File file = new File(name);
		return file.exists();
	}

	public static boolean deleteFile(String name) {
		File file = new File(name);
		// Only regular files are deleted; a directory or a missing path returns false.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}

		return false;
	}

	public static String getDataDirectory(Context context)
	{
	  String fileName = "";

	  if (context == null) {
	    return fileName;
	  }

	  ApplicationInfo info = context.getApplicationInfo();
	  String dire = info.dataDir + "/com.wy.core.ad/";
	  // Appends a fixed subdirectory to dataDir; getAbsolutePath drops the trailing slash, and a
	  // null context yields the empty string instead.
	  fileName = new File(dire).getAbsolutePath();

	  return fileName;
	}
}
