/*
 * Background service that downloads queued episodes one at a time. downNext takes a task from
 * DBHelperDownloadSelection, marks it status 1, clears earlier progress and picture rows, and
 * requests the picture list. downPics then saves each image on a worker thread and posts each
 * result to the main looper, where the database rows and download events are written. A finished
 * episode is marked status 3 and downNext runs again. An empty queue, a failed or empty list, or a
 * failed image stops the service. isRunning stops repeated start commands from starting a second
 * chain.
 */
package com.welrotro.cartoon.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperComicPic;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 缓存服务：逐集下载队列中的图片，队列空时停止；请求或图片失败时该集留在队列中，下次启动再下
 */
public class DownComicServer extends Service {

	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean isRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts are ignored while a chain is running; START_NOT_STICKY means the system does not
		// restart the service after killing it.
		if (!isRunning) {
			isRunning = true;
			downNext();
		}
		return START_NOT_STICKY;
	}

	private void stopDown() {
		isRunning = false;
		stopSelf();
	}

	/**
	 * 取下一集，标记下载中，清掉上次没下完的图片记录，再请求图片列表
	 */
	private void downNext() {
		DBHelperDownloadSelection db = DBHelperDownloadSelection.getInstance();
		BeanDownloadSelection task = db.selectSingleTask();
		if (task == null) {
			stopDown();
			return;
		}
		final String serial_id = task.getSerial_id();
		final String set_id = task.getSet_id();
		BeanDownloadSelection old = db.selectSelectionSet(serial_id, set_id);
		db.updateSelectionStatus(serial_id, set_id, 1);
		// Subtracts the bytes counted by an earlier partial run, so the restarted episode's
		// progress starts from zero instead of adding to the old count.
		if (old != null && old.getSize_over() != 0)
			db.updateSelectionSizeProgress(serial_id, set_id, -old.getSize_over());
		// Old picture rows are removed too, so the episode's picture records are rebuilt from
		// scratch.
		DBHelperComicPic.getInstance().deleteBySetId(serial_id, set_id);
		Api_iCarton.queryEntityDownload(serial_id, set_id, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				ArrayList<BeanComicSet> pics = null;
				try {
					// A failed request or any parse exception leaves pics null, which is handled
					// below the same way as an empty list.
					if (bean.isSuccess())
						pics = ApiPublic.readJsonList(new JSONObject(bean.getResult()).getJSONArray("items"), BeanComicSet.class);
				} catch (Exception e) {
				}
				if (pics == null || pics.size() == 0) {
					stopDown();
				} else {
					downPics(serial_id, set_id, pics);
				}
			}
		});
	}

	/**
	 * 后台线程逐张保存图片，数据库记录与事件回到主线程
	 */
	private void downPics(final String serial_id, final String set_id, final ArrayList<BeanComicSet> pics) {
		// The total size is the sum of filesize over all pictures; for example, pictures of 100,
		// 200 and 300 give 600.
		int size = 0;
		for (BeanComicSet pic : pics)
			size += pic.getFilesize();
		DBHelperDownloadSelection.getInstance().updateSelectionSize(serial_id, set_id, size);
		DownloadEventHandle.downloadComicEntity(serial_id, set_id, pics.size());
		new Thread() {
			public void run() {
				OkHttpClient client = new OkHttpClient();
				for (final BeanComicSet pic : pics) {
					final boolean ok = save(client, ApiPublic.getImageUrl(pic.getUrl()), DBHelperComicPic.getPicFile(serial_id, set_id, pic.getSort()));
					// Database writes and events run on the main thread through the handler, in
					// the order the pictures were saved.
					handler.post(new Runnable() {
						public void run() {
							if (ok) {
								DBHelperComicPic.getInstance().addComicPic(serial_id, set_id, pic);
								DownloadEventHandle.downloadComicPicOver(serial_id, set_id, pic.getFilesize());
							} else {
								stopDown();
							}
						}
					});
					// The thread stops at the first failure: the posted failure stops the service,
					// and the completion post below is never queued.
					if (!ok)
						return;
				}
				handler.post(new Runnable() {
					public void run() {
						DBHelperDownloadSelection.getInstance().updateSelectionStatus(serial_id, set_id, 3);
						DownloadEventHandle.downloadSelectionOver(serial_id, set_id);
						downNext();
					}
				});
			}
		}.start();
	}

	private static boolean save(OkHttpClient client, String url, File file) {
		try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful())
				return false;
			// The episode directory is created before writing; the whole response body is read
			// into memory and then written.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(response.body().bytes());
			}
			return true;
		} catch (Exception e) {
			// Any network or I/O exception counts as a failed picture.
			return false;
		}
	}
}
