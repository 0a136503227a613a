// Stand-in for the FileDownloader library: only what SoftApplication calls.
package com.liulishuo.filedownloader;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import okhttp3.OkHttpClient;

public class FileDownloader {
	private static OkHttpClient client;

	public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
		client = maker == null ? new OkHttpClient() : maker.customMake();
	}
}
