// Stand-in for the GDT ad SDK's interstitial: a load succeeds where the app gave both ids; show puts up a placeholder.
package com.qq.e.ads.interstitial;

import android.app.Activity;

import stubsdk.AdPlaceholder;

public class InterstitialAD {
	/** onNoAD's code when the app gave no app id or position id */
	private static final int ERROR_NO_ID = 4001;

	private final String appId;
	private final String posId;
	private InterstitialADListener listener;
	private boolean loaded;

	public InterstitialAD(Activity activity, String appId, String posId) {
		this.appId = appId;
		this.posId = posId;
	}

	public void setADListener(InterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		AdPlaceholder.post(new Runnable() {
			@Override
			public void run() {
				loaded = AdPlaceholder.hasIds(appId, posId);
				if (loaded)
					listener.onADReceive();
				else
					listener.onNoAD(ERROR_NO_ID);
			}
		});
	}

	/** Shows a loaded ad once; a tap reports the click and the leaving, then the close. */
	public void show(Activity activity) {
		if (!loaded)
			return;
		loaded = false;
		AdPlaceholder.show(activity, new Runnable() {
			@Override
			public void run() {
				listener.onADClicked();
				listener.onADLeftApplication();
			}
		}, new Runnable() {
			@Override
			public void run() {
				listener.onADClosed();
			}
		});
		listener.onADOpened();
		listener.onADExposure();
	}
}
