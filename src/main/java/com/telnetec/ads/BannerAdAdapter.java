/*
 * Wraps a GDT BannerView. init stores the ids, and showAds creates the view once, adds it to the
 * container and loads it. Each GDT callback is forwarded to the AdViewListener. init and
 * setADListener must come before showAds, because the view is built from the stored ids and every
 * callback uses the listener.
 */
package com.telnetec.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.telnetec.ads.adapters.AdViewAdapter;

/**
 * Platform 1 banner: a GDT BannerView inside the telnetec banner. The context must be an Activity.
 */
public class BannerAdAdapter extends AdViewAdapter {
	private final ViewGroup container;
	private BannerView gdtView;
	private String appId;
	private String posId;

	public BannerAdAdapter(Context context, ViewGroup container) {
		super(context);
		this.container = container;
	}

	@Override
	public void init(String appId, String key) {
		this.appId = appId;
		this.posId = key;
	}

	@Override
	public void showAds() {
		// The view is built only once, so a later init does not change the ids of an existing
		// view.
		if (gdtView == null) {
			gdtView = new BannerView((Activity) context, ADSize.BANNER, appId, posId);
			gdtView.setADListener(new AbstractBannerADListener() {
				@Override
				public void onNoAD(int code) {
					listener.onNoAD(code);
				}

				@Override
				public void onADReceiv() {
					// The banner shows as soon as it is received.
					listener.onADReceive();
					listener.onADShow();
				}

				@Override
				public void onADClicked() {
					listener.onADClicked();
				}
			});
			container.addView(gdtView);
		}
		refreshAds();
	}

	@Override
	public void refreshAds() {
		// Creating the view calls back into refreshAds, which then finds the view set, so the
		// recursion stops after one round.
		if (gdtView == null) {
			showAds();
			return;
		}
		listener.onADRequest();
		gdtView.loadAD();
	}

	@Override
	public void closeAds() {
		// onADClosed fires only when a view existed, so a second closeAds reports nothing.
		if (gdtView != null) {
			container.removeView(gdtView);
			gdtView.destroy();
			gdtView = null;
			listener.onADClosed();
		}
	}

	@Override
	public Boolean isAdsShowing() {
		return gdtView != null;
	}

	@Override
	public void destroy() {
		closeAds();
	}
}
