package com.telnetec.ads.adview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telnetec.ads.AdDatabase;
import com.telnetec.ads.AdsApiClient;
import com.telnetec.ads.DeviceInfo;
import com.telnetec.ads.SystemInfoUtil;
import com.wy.service.LoadService;

import org.json.JSONException;

/**
 * Process-wide holder for the ids passed to init and for views still waiting for platform info.
 */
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
	 * Lazy creation is not synchronized, so first use should come from a single thread.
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

		PackageManager packegeManager = activity.getApplicationContext()
				.getPackageManager();
		String appName = (String) packegeManager.getApplicationLabel(activity
				.getApplicationInfo());
		String pkgName = activity.getPackageName();

		// The callback keeps this manager so its response can reach the pending banner and
		// interstitial fields.
		AdsApiClient adsApiClient = new AdTelneTecManager$1(this);
		try {
			// Sent before the ad database is initialised and the service started. A JSONException
			// is only printed and init carries on.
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
	 * Reports counters for one platform and ad position. JSONException from building the request
	 * goes to the caller.
	 */
	public void reqReportStatisData(String versionName, int adPlatID,
			int adpos, int displayNum, int clickNum, int invalidClickNum,
			int reqSuccNum, int reqFailNum, int reqTimeOutNum)
			throws JSONException {

		AdsApiClient callback = new AdTelneTecManager$2();

		callback.reqReportStatisData(versionName, adPlatID, adpos, displayNum,
				clickNum, invalidClickNum, reqSuccNum, reqFailNum, reqTimeOutNum);
	}
}
