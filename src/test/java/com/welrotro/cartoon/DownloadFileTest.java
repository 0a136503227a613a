/*
 * Exercises AsyncTaskDownloadFile against the stub ApiServer and against a raw socket server. The
 * tests pair notify flag 1 with a system notification, flag 2 with handler messages and flag 0
 * with an error toast. They check the finished file and how it is opened, that a name outside the
 * folder is refused, and that a failed download leaves no file behind. Before each test,
 * TestSupport.online resets the database singletons and marks Wi-Fi as connected.
 */
package com.welrotro.cartoon;

import static org.junit.Assert.*;
import static com.welrotro.cartoon.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrotro.cartoon.api.AsyncTaskDownloadFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
	static final String APK = ApiServer.HOST + "/files/app.apk";
	private Activity activity;
	private File dir;
	private final List<Integer> msgs = new ArrayList<>();

	@Before
	public void setUp() {
		TestSupport.online();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dir = activity.getExternalFilesDir("dl");
	}

	/**
	 * Downloads into the activity's "dl" folder, collecting each handler message's what code in
	 * msgs. It waits only for flag 2, until a success or error message arrives; tests using other
	 * flags wait for their own signals.
	 */
	private void download(String name, String url, int notifyFlag, int overType) throws Exception {
		msgs.clear();
		AsyncTaskDownloadFile t = new AsyncTaskDownloadFile(activity, name, url, 4096, notifyFlag, overType);
		t.setLocalFilePath(dir.getPath());
		t.setHandlerNotify(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				msgs.add(m.what);
			}
		});
		t.execute();
		if (notifyFlag == 2) {
			waitFor(() -> msgs.contains(AsyncTaskDownloadFile.MSG_OVER_SUCC)
					|| msgs.contains(AsyncTaskDownloadFile.MSG_OVER_ERROR));
		}
	}

	@Test
	public void notifiesDownloadsAndOpensFile() throws Exception {
		// Flag 1 with over type 2 shows one notification while the download runs. Afterwards it is
		// expected to open the APK with an ACTION_VIEW intent of the package-archive type, at its
		// full 4096 bytes, and to remove the notification.
		download("app.apk", APK, 1, 2);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertEquals(4096, new File(dir, "app.apk").length());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void handlerMessagesAndExistingFileNotFetchedAgain() throws Exception {
		// Over type 1, unlike over type 2, is expected to open nothing when the download finishes.
		download("a.apk", APK, 2, 1);
		assertEquals(AsyncTaskDownloadFile.MSG_START, (int) msgs.get(0));
		assertTrue(msgs.contains(AsyncTaskDownloadFile.MSG_PROG));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A second download under the same name points at a missing URL yet reports only success,
		// so an existing file is used without a request.
		download("a.apk", ApiServer.HOST + "/missing", 2, 1);
		assertEquals(List.of(AsyncTaskDownloadFile.MSG_OVER_SUCC), msgs);
	}

	@Test
	public void droppedDownloadLeavesNoFileAndIsFetchedAgain() throws Exception {
		// a server that sends 10 of the 4096 bytes it announces, then hangs up
		try (ServerSocket half = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = half.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads the request up to its blank line before answering, so the short reply
					// comes after the whole request has been sent.
					while (!in.readLine().isEmpty()) {
					}
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n0123456789".getBytes());
				} catch (IOException e) {
				}
			}).start();
			// Port 0 lets the system choose a free loopback port; the try block closes the socket
			// once the download has finished.
			download("c.apk", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + half.getLocalPort() + "/c.apk", 2, 1);
		}
		assertTrue(msgs.contains(AsyncTaskDownloadFile.MSG_OVER_ERROR));
		// The partial file must be removed; otherwise the existing-file rule would accept it and
		// the retry below would never fetch the full 4096 bytes.
		assertFalse(new File(dir, "c.apk").exists());
		download("c.apk", APK, 2, 1);
		assertEquals(4096, new File(dir, "c.apk").length());
	}

	@Test
	public void nameOutsideFolderRefused() throws Exception {
		// "../x.apk" would resolve to the folder's parent; the test expects a single error message
		// and no file written there.
		download("../x.apk", APK, 2, 2);
		assertEquals(List.of(AsyncTaskDownloadFile.MSG_OVER_ERROR), msgs);
		assertFalse(new File(dir.getParentFile(), "x.apk").exists());
	}

	@Test
	public void httpErrorStatusLeavesNoFile() throws Exception {
		// With flag 0, the error status from /missing is shown only as a toast, and no b.apk is
		// left.
		download("b.apk", ApiServer.HOST + "/missing", 0, 2);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下载出错了：接口出错了", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dir, "b.apk").exists());
	}
}
