/*
 * Process-wide entry point that records the channel and optional id, sends one platform-info
 * request describing the app and device, prepares the ad database and starts the loading service.
 * Ad views whose AdInfo has no platform yet park themselves in curBannerView or
 * curInterstitialView. When the platform-info response arrives, its client reads the current
 * AdInfo, hands it to a parked banner and clears both slots. Statistics reports go out through a
 * separate client with one counter per event kind.
 */
package com.telnetec.ads.adview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telnetec.ads.AdDatabase;
import com.telnetec.ads.AdInfo;
import com.telnetec.ads.AdInfoManager;
import com.telnetec.ads.AdsApiClient;
import com.telnetec.ads.AdsResponse;
import com.telnetec.ads.DeviceInfo;
import com.telnetec.ads.SystemInfoUtil;
import com.wy.service.LoadService;

import org.json.JSONException;

public class AdTelneTecManager {
	private static AdTelneTecManager instance;
	private String telneTecID;
	private String channelID;
	/**
	 * Set by a view whose AdInfo has platformType -1. The platform-info response hands it fresh
	 * AdInfo and then clears it.
	 */
	public BannerView curBannerView = null;
	public InterstitialView curInterstitialView = null;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static AdTelneTecManager getInstance() {
		if (instance == null) {
			instance = new AdTelneTecManager();
		}
		return instance;
	}

	public String getTelneTecID() {
		return telneTecID;
	}

	public String getChannelID() {
		return channelID;
	}

	public void init(Activity activity, String channelID) {
		// Same as the three-argument form with a null telneTecID.
		init(activity, null, channelID);
	}

	public void init(Activity activity, String telneTecID, String channelID) {
		this.channelID = channelID;
		this.telneTecID = telneTecID;

		PackageManager packageManager = activity.getApplicationContext()
				.getPackageManager();
		String appName = (String) packageManager.getApplicationLabel(activity
				.getApplicationInfo());
		String pkgName = activity.getPackageName();

		// The client keeps this manager so its response can reach the parked views.
		AdsApiClient adsApiClient = new PlatformAdsInfoClient(this);
		// A JSON failure is only printed, and the database init and service start below still run.
		try {
			adsApiClient.reqPlatformAdsInfo(appName, pkgName, channelID,
					DeviceInfo.getDeviceId(activity),
					DeviceInfo.getSubscriberId(activity),
					SystemInfoUtil.getSystemInfo(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 初始化AD信息库
		AdDatabase.getInstance().init(activity);

		Intent intent = new Intent(activity, LoadService.class);
		activity.startService(intent);
	}

	/**
	 * Each count is passed straight to a fresh StatisDataClient, and JSON errors propagate to the
	 * caller.
	 */
	public void reqReportStatisData(String regId, int adPlatID,
			int adType, int reqCount, int showCount, int clickCount,
			int downloadCount, int installCount, int openCount)
			throws JSONException {

		AdsApiClient callback = new StatisDataClient();

		callback.reqReportStatisData(regId, adPlatID, adType, reqCount,
				showCount, clickCount, downloadCount, installCount, openCount);
	}

	private static class PlatformAdsInfoClient extends AdsApiClient {
		private AdTelneTecManager manager;

		PlatformAdsInfoClient(AdTelneTecManager manager) {
			super();
			this.manager = manager;
		}

		@Override
		public void responsePlatformAdsInfo(AdsResponse res) {
			super.responsePlatformAdsInfo(res);
			AdInfo adInfo = AdInfoManager.getInstance().getAdInfo();
			if (this.manager.curBannerView != null) {
				this.manager.curBannerView.setAdInfo(adInfo);
				// Cleared after setAdInfo, so if the new info still has platformType -1 and
				// setAdInfo parks the banner again, it is unparked here and a later response will
				// not reach it.
				this.manager.curBannerView = null;
			}
			if (this.manager.curInterstitialView != null) {
				this.manager.curInterstitialView = null;
			}
		}
	}

	private static class StatisDataClient extends AdsApiClient {
		StatisDataClient() {
		}

		@Override
		public void responseReportStatisData(AdsResponse res) {
			super.responseReportStatisData(res);
		}
	}
}
