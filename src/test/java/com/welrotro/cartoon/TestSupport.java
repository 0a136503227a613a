package com.welrotro.cartoon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welrotro.cartoon.db.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Tests' common steps: the network state, waiting for background work. */
public class TestSupport {

	/** the server replacement and a connected Wi-Fi; the databases of this test's files */
	public static void online() {
		// 数据库单例留着上个测试的Context，清掉以用本测试的库
		for (Class<?> c : new Class<?>[]{DBHelperSerial.class, DBHelperDownloadSerial.class, DBHelperDownloadSelection.class,
				DBHelperComicPic.class, DBHelperLookHistory.class, DBHelperValidity.class}) {
			try {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		stubserver.ApiServer.start();
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void offline() {
		network(null);
	}

	private static void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** idles the main looper, its clock standing, until done (10 s at most) */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(done, Duration.ZERO);
	}

	/** the same, the looper's clock moving on 50 ms a step, for delayed posts */
	public static void waitForClock(BooleanSupplier done) throws InterruptedException {
		waitFor(done, Duration.ofMillis(50));
	}

	private static void waitFor(BooleanSupplier done, Duration step) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(step);
		}
		assertTrue(done.getAsBoolean());
	}
}
