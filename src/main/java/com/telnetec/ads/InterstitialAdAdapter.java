/*
 * Drives GDT's InterstitialAD through the ready, showing and showOnReceive flags and reports each
 * step to the AdViewListener. init must run before any load or show, since both use iad.
 */
package com.telnetec.ads;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.telnetec.ads.adapters.AdViewAdapter;

/**
 * Platform 1 interstitial over GDT's InterstitialAD. A show before a load loads first and shows
 * when the ad is received. The context must be an Activity.
 */
public class InterstitialAdAdapter extends AdViewAdapter {
	private InterstitialAD iad;
	private boolean ready;
	private boolean showing;
	private boolean showOnReceive;

	public InterstitialAdAdapter(Context context) {
		super(context);
	}

	@Override
	public void init(String appId, String key) {
		iad = new InterstitialAD((Activity) context, appId, key);
		iad.setADListener(new InterstitialADListener() {
			@Override
			public void onADReceive() {
				ready = true;
				listener.onADReceive();
				// For example, showAds while not ready sets showOnReceive and loads. On receive,
				// ready is true, so showAds clears showOnReceive and ready and then shows.
				if (showOnReceive) {
					showAds();
				}
			}

			@Override
			public void onNoAD(int code) {
				// Clearing the flag keeps a later receive from another load from showing on its
				// own.
				showOnReceive = false;
				listener.onNoAD(code);
			}

			@Override
			public void onADOpened() {
			}

			@Override
			public void onADExposure() {
				showing = true;
				listener.onADShow();
			}

			@Override
			public void onADClicked() {
				listener.onADClicked();
			}

			@Override
			public void onADLeftApplication() {
			}

			@Override
			public void onADClosed() {
				showing = false;
				listener.onADClosed();
			}
		});
	}

	@Override
	public void loadAds() {
		ready = false;
		listener.onADRequest();
		iad.loadAD();
	}

	@Override
	public void showAds() {
		// Set only when no ad is ready; a ready ad is used up, so the next show loads again.
		showOnReceive = !ready;
		if (ready) {
			ready = false;
			iad.show((Activity) context);
		} else {
			loadAds();
		}
	}

	@Override
	public Boolean isAdsShowing() {
		return showing;
	}
}
