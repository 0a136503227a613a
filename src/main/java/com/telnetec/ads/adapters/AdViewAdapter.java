package com.telnetec.ads.adapters;

import android.content.Context;

/**
 * One ad platform behind a BannerView or InterstitialView; calls a platform does not have do
 * nothing.
 */
public abstract class AdViewAdapter {
	protected Context context;
	protected AdViewListener listener;

	protected AdViewAdapter(Context context) {
		this.context = context;
	}

	/** appId is the platform's app id, key the ad slot's id. */
	public abstract void init(String appId, String key);

	public void setADListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void showAds() {
	}

	public void refreshAds() {
	}

	public void closeAds() {
	}

	public void loadAds() {
	}

	public Boolean isAdsShowing() {
		return false;
	}

	public void destroy() {
	}

	public void onBackPressed() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}
}
