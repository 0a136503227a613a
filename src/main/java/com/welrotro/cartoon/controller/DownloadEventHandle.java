/*
 * Singleton that relays download progress to registered listeners. The static methods may be
 * called from any thread; each posts a task to the main looper, where every listener registered at
 * that moment is called in turn. Register and unregister can change the list at any time, because
 * it copies on write.
 */
package com.welrotro.cartoon.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载事件分发：下载服务调用静态方法，事件在主线程送给已注册的监听
 */
public class DownloadEventHandle {

	/**
	 * volatile, so the double-checked getInstance never hands out a half-built instance.
	 */
	private static volatile DownloadEventHandle instance = null;
	private final CopyOnWriteArrayList<InterfaceDownloadEvent> listeners = new CopyOnWriteArrayList<InterfaceDownloadEvent>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static DownloadEventHandle getInstance() {
		if (instance == null) {
			synchronized (DownloadEventHandle.class) {
				if (instance == null)
					instance = new DownloadEventHandle();
			}
		}
		return instance;
	}

	public void regDownloadEventListener(InterfaceDownloadEvent listener) {
		// addIfAbsent keeps one listener from being called twice for the same event.
		listeners.addIfAbsent(listener);
	}

	public void unRegDownloadEventListener(InterfaceDownloadEvent listener) {
		listeners.remove(listener);
	}

	/** 某集的图片列表已取得，sizeCount为图片总数 */
	public static void downloadComicEntity(final String serial_id, final String set_id, final int sizeCount) {
		getInstance().handler.post(new Runnable() {
			public void run() {
				// The list is read when the task runs, not when it is posted. A listener removed
				// in between misses the event, and removing during the loop is fine because the
				// loop walks a snapshot.
				for (InterfaceDownloadEvent l : getInstance().listeners)
					l.onDownloadComicEntity(serial_id, set_id, sizeCount);
			}
		});
	}

	/** 某集的一张图片下载完成，size为其大小 */
	public static void downloadComicPicOver(final String serial_id, final String set_id, final int size) {
		getInstance().handler.post(new Runnable() {
			public void run() {
				for (InterfaceDownloadEvent l : getInstance().listeners)
					l.onDownloadComicPicOver(serial_id, set_id, size);
			}
		});
	}

	/** 某集全部下载完成 */
	public static void downloadSelectionOver(final String serial_id, final String set_id) {
		getInstance().handler.post(new Runnable() {
			public void run() {
				for (InterfaceDownloadEvent l : getInstance().listeners)
					l.onDownloadSelectionOver(serial_id, set_id);
			}
		});
	}

	public interface InterfaceDownloadEvent {
		public void onDownloadComicEntity(String serial_id, String set_id, int sizeCount);

		public void onDownloadComicPicOver(String serial_id, String set_id, int size);

		public void onDownloadSelectionOver(String serial_id, String set_id);
	}
}
