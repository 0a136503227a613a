// Stand-in for the Google Mobile Ads SDK's InterstitialAd: a load succeeds where the app gave an ad unit id; show puts up a placeholder.
package com.google.android.gms.ads;

import android.content.Context;

import stubsdk.AdPlaceholder;

public class InterstitialAd {
	/** onAdFailedToLoad's code for a request without an ad unit id */
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = false;
		AdPlaceholder.post(new Runnable() {
			@Override
			public void run() {
				loaded = AdPlaceholder.hasIds(adUnitId);
				if (loaded)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows a loaded ad once; a tap leaves the app (the click), then the ad closes. */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		AdPlaceholder.show(context, new Runnable() {
			@Override
			public void run() {
				listener.onAdLeftApplication();
			}
		}, new Runnable() {
			@Override
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
