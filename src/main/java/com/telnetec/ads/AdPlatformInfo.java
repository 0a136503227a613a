package com.telnetec.ads;

/**
 * One ad slot (type 0 banner, 1 interstitial) of an AdInfo; reported once its statistics were
 * accepted by the server.
 */
public class AdPlatformInfo {
	final AdInfo adInfo;
	final int adType;
	public boolean reported;

	AdPlatformInfo(AdInfo adInfo, int adType) {
		this.adInfo = adInfo;
		this.adType = adType;
	}

	public void report() {
		reported = true;
	}
}
