/*
 * Lazily created singleton that owns the single shared AdInfo and turns ad slot events into
 * AdDatabase records.
 */
package com.telnetec.ads;

/**
 * Holds the shared AdInfo and stores the ad events in AdDatabase.
 */
public class AdInfoManager {
	private static AdInfoManager instance;
	private final AdInfo adInfo = new AdInfo();

	public static synchronized AdInfoManager getInstance() {
		if (instance == null) {
			instance = new AdInfoManager();
		}
		return instance;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	/**
	 * Returns the shared AdInfo only when its platformType equals platform; while it is -1, no
	 * real platform matches.
	 */
	public AdInfo findAdInfo(int platform) {
		return adInfo.platformType == platform ? adInfo : null;
	}

	/**
	 * Passes the platform and slot type as strings and zero for the last three counts, and returns
	 * insertRecord's result.
	 */
	public boolean recordAdEvent(AdPlatformInfo info, int req, int show, int click) {
		return AdDatabase.getInstance().insertRecord(info.adInfo.id, String.valueOf(info.adInfo.platformType),
				String.valueOf(info.adType), req, show, click, 0, 0, 0);
	}
}
