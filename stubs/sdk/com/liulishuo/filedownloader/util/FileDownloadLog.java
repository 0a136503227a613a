// Stand-in for the FileDownloader library's log switch: only what SoftApplication sets.
package com.liulishuo.filedownloader.util;

public class FileDownloadLog {
	public static boolean NEED_LOG = false;
}
