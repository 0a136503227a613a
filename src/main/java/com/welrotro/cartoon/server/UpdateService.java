/*
 * Downloads a file from a URL into the app's external files directory and shows progress in a
 * notification. Builder collects the URL, subdirectory and notification defaults and passes them
 * as intent extras. onStartCommand reads them back and runs download on a worker thread, then
 * posts the result to the main thread. There the file is opened on success or a failure notice is
 * shown, and this start is stopped. Each start command runs its own download.
 */
package com.welrotro.cartoon.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welrotro.cartoon.util.OpenFiles;
import com.welrotro.cartoon.util.UtilNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载更新文件到存储目录，通知栏显示进度，完成后打开文件
 */
public class UpdateService extends Service {

	private Handler handler = new Handler(Looper.getMainLooper());

	public static class Builder {
		private String url;
		/**
		 * The default "" puts the file directly in the external files directory.
		 */
		private String storeDir = "";
		private int successFlag;
		private int errorFlag;

		public static Builder create(String url) {
			Builder b = new Builder();
			b.url = url;
			return b;
		}

		/** 相对于应用外部文件目录 **/
		public Builder setStoreDir(String storeDir) {
			this.storeDir = storeDir;
			return this;
		}

		/** 下载完成通知的defaults，如Notification.DEFAULT_ALL **/
		public Builder setDownloadSuccessNotificationFlag(int flag) {
			successFlag = flag;
			return this;
		}

		public Builder setDownloadErrorNotificationFlag(int flag) {
			errorFlag = flag;
			return this;
		}

		/**
		 * The extra names used here must match the ones read back in onStartCommand.
		 */
		public void build(Context ctx) {
			ctx.startService(new Intent(ctx, UpdateService.class).putExtra("url", url)
					.putExtra("storeDir", storeDir).putExtra("successFlag", successFlag)
					.putExtra("errorFlag", errorFlag));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		// The file name is the part of the URL after the last slash; a URL ending in /a/b/app.apk
		// is saved as app.apk under storeDir.
		final File file = new File(new File(getExternalFilesDir(null), intent.getStringExtra("storeDir")),
				url.substring(url.lastIndexOf("/") + 1));
		final int successFlag = intent.getIntExtra("successFlag", 0);
		final int errorFlag = intent.getIntExtra("errorFlag", 0);
		final UtilNotification notify = new UtilNotification(this, file.getName(), "下载中",
				UtilNotification.NFID_DOWN, null, null, null);
		notify.setProgressStart();
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(url, file, notify);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							Intent open = OpenFiles.open(UpdateService.this, file);
							notify.setDefaults(successFlag);
							notify.setProgressOver("下载完毕", open);
							startActivity(open);
						} else {
							notify.setDefaults(errorFlag);
							notify.setProgressOver("下载失败", null, null);
						}
						// stopSelf(startId) stops the service only if no later start command has
						// arrived, so a newer download is not cut off.
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String url, File file, UtilNotification notify) {
		file.getParentFile().mkdirs();
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
			if (!response.isSuccessful()) {
				response.close();
				return false;
			}
			// contentLength is -1 when the length is unknown; percent then stays 0 and the
			// progress bar is never advanced.
			long len = response.body().contentLength();
			InputStream is = response.body().byteStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			long done = 0;
			int last = 0;
			int n;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
				done += n;
				// Percent is computed in long: 2,500,000 of 10,000,000 bytes gives 25. The
				// notification is only updated when the percent rises, so small reads do not flood
				// it.
				int percent = len > 0 ? (int) (done * 100 / len) : 0;
				if (percent > last) {
					notify.setProgress(100, percent);
					last = percent;
				}
			}
			fos.close();
			response.close();
			return true;
		} catch (Exception e) {
			// A failed download deletes the partial file, so a broken file is not left behind.
			file.delete();
			return false;
		}
	}
}
