/*
 * Drives the ad SDK end to end against the stub AdServer. init fetches the platform settings into
 * the shared AdInfo and starts LoadService. Banner and interstitial views report their listener
 * calls, and the recorded counts are uploaded and then cleared. setUp clears the server's stored
 * statistics and resets AdInfo before each test, because both live beyond a single test.
 */
package com.telnetec.ads;

import static com.welrotro.cartoon.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.telnetec.ads.adview.AdTelneTecManager;
import com.telnetec.ads.adview.BannerADListener;
import com.telnetec.ads.adview.BannerView;
import com.telnetec.ads.adview.InterstitialADListener;
import com.telnetec.ads.adview.InterstitialView;
import com.wy.service.LoadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private Activity activity;
	private final AdInfo info = AdInfoManager.getInstance().getAdInfo();
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.STATS.clear();
		info.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Waits on the main looper until platformType differs from -1, which is how the test knows the
	 * settings reply has been applied.
	 */
	private void init(String channel) throws Exception {
		AdTelneTecManager.getInstance().init(activity, channel);
		waitFor(() -> info.platformType != -1);
	}

	/**
	 * Dynamic proxy for any listener interface that appends each called method's name to events,
	 * so tests can compare the exact order of callbacks.
	 */
	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		InvocationHandler h = (p, m, a) -> events.add(m.getName());
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, h);
	}

	@Test
	public void initFillsAdInfoAndServesTheWaitingBanner() throws Exception {
		// The banner is created before init, so the test shows that a view made while settings are
		// still missing can show its ad once they arrive.
		BannerView banner = new BannerView(activity);
		init("0");
		assertTrue(info.id.startsWith("wy"));
		assertEquals(1, info.platformType);
		// These exact ids are what the stub server answers for channel "0".
		assertEquals("1101152570", info.platformId);
		assertEquals("9079537218417626401", info.adIdForType0);
		// init is expected to start LoadService, seen as the activity's next started service.
		assertEquals(LoadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		banner.showAds();
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void requestsBeforePlugSdkLoadsAreReplayed() throws Exception {
		// Both requests are made before init; calling onLoadPlugSDKComplete by hand afterwards
		// must replay them, giving the banner its child view and the interstitial onADRequest as
		// its first callback.
		BannerView banner = new BannerView(activity);
		banner.showAds();
		InterstitialView view = new InterstitialView(activity);
		view.setADListener(listener(InterstitialADListener.class));
		view.loadAds();
		init("0");
		banner.onLoadPlugSDKComplete();
		view.onLoadPlugSDKComplete();
		assertEquals(1, banner.getChildCount());
		assertEquals(List.of("onADRequest"), events.subList(0, 1));
	}

	@Test
	public void bannerEventsAreRecordedAndUploaded() throws Exception {
		init("0");
		BannerView banner = new BannerView(activity);
		banner.setADListener(listener(BannerADListener.class));
		banner.showAds();
		// Runs the posted load callbacks so that the banner's inner ad view exists before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(List.of("onADRequest", "onADReceive", "onADShow", "onADClicked"), events);

		// LoadService uploads in the background, so the test waits for ad type 0 to be marked
		// reported before reading the server's statistics.
		Robolectric.buildService(LoadService.class).create().startCommand(0, 1);
		waitFor(() -> info.getAdType(0).reported);
		assertEquals(1, AdServer.STATS.size());
		JSONObject s = AdServer.STATS.get(0);
		assertEquals(info.id, s.getString("id"));
		// pt 1, at 0 and one request, show and click each, matching the four callbacks seen above.
		assertEquals("1 0 1 1 1", s.getInt("pt") + " " + s.getInt("at") + " " + s.getInt("req") + " " + s.getInt("shw") + " " + s.getInt("clk"));
		assertTrue(AdDatabase.getInstance().loadRecords().isEmpty());
	}

	@Test
	public void interstitialLoadsAndShows() throws Exception {
		// Channel "1" settings serve the interstitial. Idling the looper lets the load finish
		// before showAds, and clicking the dialog's content view both counts a click and closes
		// it, so onADClosed comes last.
		init("1");
		InterstitialView view = new InterstitialView(activity);
		view.setADListener(listener(InterstitialADListener.class));
		view.loadAds();
		shadowOf(Looper.getMainLooper()).idle();
		view.showAds();
		assertTrue(view.isAdsShowing());
		Dialog ad = ShadowDialog.getLatestDialog();
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.isAdsShowing());
		assertEquals(List.of("onADRequest", "onADReceive", "onADShow", "onADClicked", "onADClosed"), events);
		// The stored record is for ad type 1 and counts one request, one show and one click.
		AdStatRecord rec = (AdStatRecord) AdDatabase.getInstance().loadRecords().get(0);
		assertEquals("1 1 1 1", rec.adType + " " + rec.reqCount + " " + rec.showCount + " " + rec.clickCount);
	}
}
