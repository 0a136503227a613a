/*
 * Checks the app-update flow in ActivityMain and UpdateService while the network is off, so
 * checkUpdate is answered from the ACache entry that setUp writes. setUp waits for the new-version
 * dialog. Each test then either accepts it, dismisses it and uses the settings tab, or builds
 * UpdateService directly. download() runs the service and waits until the download notification
 * leaves its in-progress text. tearDown overwrites the cache entry so later tests do not see the
 * update.
 */
package com.welrotro.cartoon;

import static com.welrotro.cartoon.DownloadFileTest.APK;
import static com.welrotro.cartoon.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welrotro.cartoon.server.UpdateService;
import com.welrotro.cartoon.ui.ActivityMain;
import com.welrotro.cartoon.util.ACache;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.UtilNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.ApiServer;

/** 无网络时checkUpdate读缓存的回答，缓存里放一个更新的版本；下载不看网络状态 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Cache key under which checkUpdate's reply is looked up.
	 */
	static final String CHECK = ApiServer.HOST + "/service/api/v1/opinion/checkUpdate";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
		ApiServer.start();
		TestSupport.offline();
		// A versionCode one above the running app's makes the cached reply a newer version;
		// filePath points at the stub server's 4096-byte APK.
		ACache.getInstance().put(CHECK, "{\"code\":\"0000\",\"obj\":{\"versionCode\":" + (Common.thisVersionCode() + 1)
				+ ",\"versionName\":\"9.9\",\"isShowMain\":true,\"content\":\"新\",\"filePath\":\"" + APK
				+ "\",\"md5\":\"\",\"fileSize\":4096}}", 600);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
	}

	@After
	public void tearDown() {
		// An empty value with zero lifetime, so no later test finds the cached update.
		ACache.getInstance().put(CHECK, "", 0);
	}

	/**
	 * Delivers the given intent to a fresh UpdateService, then waits until the NFID_DOWN
	 * notification's text no longer starts with the in-progress prefix, and returns that final
	 * notification.
	 */
	private Notification download(Intent service) throws Exception {
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !text(shadowOf(nm).getNotification(UtilNotification.NFID_DOWN)).startsWith("下载中"));
		return shadowOf(nm).getNotification(UtilNotification.NFID_DOWN);
	}

	/**
	 * Reads the notification's main text from its extras, where Notification.EXTRA_TEXT keeps it.
	 */
	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void newVersionDialogDownloadsAndOpensFile() throws Exception {
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab4_new).getVisibility());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("有新版本了", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.dialog_msg)).getText().toString().startsWith("新\n\n(9.9，"));
		// The right button accepts the update: the dialog must close and an UpdateService intent
		// must be started, which download() then runs.
		d.findViewById(R.id.dialog_btn_right).performClick();
		assertFalse(d.isShowing());
		Notification n = download(shadowOf(app).getNextStartedService());
		// A successful update download uses DEFAULT_ALL and is stored under update/flag in the
		// app's external files folder before being opened as a package archive.
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		assertEquals(4096, new File(app.getExternalFilesDir(null), "update/flag/app.apk").length());
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", open.getType());
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		// Built through the Builder with store folder "u" and DEFAULT_SOUND for errors; the
		// missing URL fails, so the notification shows the failure text with those defaults and
		// opens nothing.
		UpdateService.Builder.create(ApiServer.HOST + "/missing/x.apk").setStoreDir("u")
				.setDownloadErrorNotificationFlag(Notification.DEFAULT_SOUND).build(app);
		Notification n = download(shadowOf(app).getNextStartedService());
		assertEquals("下载失败", text(n));
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void settingTabOffersNewVersion() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// The left button dismisses the dialog; the settings tab must still show the current and
		// the newer version, and its update button must start a service whose url extra is the
		// cached file path.
		d.findViewById(R.id.dialog_btn_left).performClick();
		assertFalse(d.isShowing());
		main.findViewById(R.id.main_tab_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前版本：1.2.0", ((TextView) main.findViewById(R.id.setting_version)).getText().toString());
		assertEquals("发现新版本：9.9", ((TextView) main.findViewById(R.id.setting_new_version)).getText().toString());
		main.findViewById(R.id.setting_update).performClick();
		assertEquals(APK, shadowOf(app).getNextStartedService().getStringExtra("url"));
	}
}
