// Stand-in for the FileDownloader library's helper: only what SoftApplication calls.
package com.liulishuo.filedownloader.util;

import okhttp3.OkHttpClient;

public class FileDownloadHelper {
	public interface OkHttpClientCustomMaker {
		OkHttpClient customMake();
	}
}
