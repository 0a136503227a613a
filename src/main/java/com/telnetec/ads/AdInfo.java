package com.telnetec.ads;

/**
 * Platform info of this app as the ad server gives it: ad slot 0 is the banner, 1 the interstitial.
 */
public class AdInfo {
	public String id;
	public int platformType = -1;
	public String platformId;
	public String adIdForType0;
	public String adIdForType1;

	private final AdPlatformInfo[] types = { new AdPlatformInfo(this, 0), new AdPlatformInfo(this, 1) };

	public void reset() {
		id = null;
		platformType = -1;
		platformId = null;
		adIdForType0 = null;
		adIdForType1 = null;
		types[0].reported = types[1].reported = false;
	}

	/** null while no platform is known, so no statistics are recorded. */
	public AdPlatformInfo getPlatformInfo(int type) {
		return platformType == -1 ? null : getAdType(type);
	}

	public AdPlatformInfo getAdType(int type) {
		return types[type];
	}
}
