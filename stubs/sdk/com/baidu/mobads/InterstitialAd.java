// Stand-in for the Baidu ad SDK's interstitial: a load succeeds where the app gave its app id (AdView.setAppSid) and the ad place id.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

import stubsdk.AdPlaceholder;

public class InterstitialAd {
	private final String adPlaceId;
	private InterstitialAdListener listener;
	private boolean ready;

	public InterstitialAd(Context context, String adPlaceId) {
		this.adPlaceId = adPlaceId;
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		ready = false;
		final InterstitialAdListener l = listener;
		AdPlaceholder.post(new Runnable() {
			@Override
			public void run() {
				ready = AdPlaceholder.hasIds(AdView.appSid, adPlaceId);
				if (ready)
					l.onAdReady();
				else
					l.onAdFailed("no app id or ad place id");
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	/** Shows a ready ad once; a tap reports the click, then the dismissal. */
	public void showAd(Activity activity) {
		if (!ready)
			return;
		ready = false;
		final InterstitialAdListener l = listener;
		AdPlaceholder.show(activity, new Runnable() {
			@Override
			public void run() {
				l.onAdClick(InterstitialAd.this);
			}
		}, new Runnable() {
			@Override
			public void run() {
				l.onAdDismissed();
			}
		});
		l.onAdPresent();
	}
}
