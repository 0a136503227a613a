/*
 * Interstitial ad view built like the banner: setAdInfo replaces the adapter according to the
 * AdInfo's platform type and initialises it with the platform id and the type-1 ad id. It wires a
 * listener that relays callbacks and records request, show and click events under platform slot 1.
 * Unlike the banner, it adds preloading, reports whether an ad is showing, and forwards the host's
 * back, resume, pause, stop and destroy events to the adapter. adState keeps the last show or load
 * request, so load completion can replay it.
 */
package com.telnetec.ads.adview;

import android.content.Context;
import android.util.Log;

import com.telnetec.ads.AdInfo;
import com.telnetec.ads.AdInfoManager;
import com.telnetec.ads.AdPlatformInfo;
import com.telnetec.ads.InterstitialAdAdapter;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;
import com.telnetec.ads.adplug.AdPlugSDKView;

public class InterstitialView extends AdPlugSDKView {
	
	AdInfo adInfo;
	InterstitialADListener adListener;

	private static String TAG = InterstitialView.class.getName();

	// 具体的adView，可根据加载策略选择广告平台，从而加载对应的adView
	// 每个adView都必须设定参数，具体的显示动作
	// 参数如平台ID，请求广告参数等
	// 显示动作如显示，关闭，预加载的操作等

	private String appId = null;
	private String appKey = null;

	private AdViewAdapter adapter = null;

	private int adPlatform = -1;
	private int adState;

	public InterstitialView(Context context) {
		super(context);
		// A null context leaves the view without AdInfo or adapter.
		if (context == null) {
			return;
		}
		this.context = context;
		adState = 0;
		adInfo = AdInfoManager.getInstance().getAdInfo();
		setAdInfo(adInfo);
	}

	public InterstitialView(Context context, String appId, String appKey) {
		super(context);

		this.context = context;
		adState = 0;

		this.appId = appId;
		this.appKey = appKey;

		// 获取本次广告信息
		adInfo = AdInfoManager.getInstance().getAdInfo();
		// Values passed in are overwritten by the AdInfo's platformId and adIdForType1 unless
		// setAdInfo throws before reaching them.
		setAdInfo(adInfo);
	}

	public void setAdInfo(AdInfo adInfo) {
		// A show or load asked for before now outlives the platform change, to be replayed.
		int state = adState;
		try {
			this.adInfo = adInfo;
			if (this.adInfo.platformType == -1) {
				// Parks this view so the manager knows an interstitial is waiting for platform
				// info.
				AdTelneTecManager.getInstance().curInterstitialView = this;
			} else {
				AdTelneTecManager.getInstance().curInterstitialView = null;
			}
			this.appId = adInfo.platformId;
			this.appKey = adInfo.adIdForType1;

			setAdPlatform(this.adInfo.platformType);
			// cleanAdPlatform set adState to 4, which would otherwise stop the replay in
			// onLoadPlugSDKComplete.
			adState = state;
			// 提供广告平台对应的ID信息，实例化并初始化对应的广告平台
			initAdapter(this.adapter);
			setAdapterListener();
		} catch (Throwable e) {
			Log.w(TAG, "setAdInfo：" + e.getMessage());
		}

	}

	/**
	 * 获得广告ID，通过广告ID初始化广告SDK
	 * 
	 * @param mAdapter
	 */
	private void initAdapter(AdViewAdapter mAdapter) {
		// Runs only when setAdPlatform created an adapter, which createAdapter does for
		// platformType 1 alone.
		if (this.adapter != null) {
			this.adapter = mAdapter;
			// 语句调用相关广告平台的SDK进行初始化
			Log.i(TAG, "init ads：" + this.appId + ", " + this.appKey);
			this.adapter.init(appId, appKey);
		}
	}

	/**
	 * 根据要展示的广告平台，选择对应的广告平台SDK
	 * 
	 * @param adPlatform
	 */
	private void setAdPlatform(int adPlatform) {
		// 首先清除上一次的广告平台SDK
		cleanAdPlatform();

		this.adPlatform = adPlatform;
		if (this.adPlatform != -1) {
			switch (this.adPlatform) {
			case 1:
				break;
			case 2:
			case 4:
			case 8:
			case 6:
			case 5:
			case 7:
				break;
			case 3:
			default:
				break;
			}
			// Example: platformType 1 yields an InterstitialAdAdapter, because cleanAdPlatform has
			// just nulled the field; types 2 to 8 or any other value yield null, so show, load and
			// lifecycle calls do nothing.
			adapter = this.createAdapter();
		}
	}

	@Override
	public void destroy() {
		// Releases the adapter and clears the context; adInfo and adListener are kept.
		cleanAdPlatform();
		this.context = null;
	}

	/**
	 * 设定广告视图的监听器
	 * 
	 * @param adListen
	 */
	public void setADListener(InterstitialADListener adListen) {
		this.adListener = adListen;
	}

	@Override
	public final void onLoadPlugSDKComplete() {
		super.onLoadPlugSDKComplete();
		setAdInfo(this.adInfo);

		// A pending show (1 or 3) or preload (5) is replayed on the rebuilt adapter; state 4 from
		// a cleanup replays nothing.
		if (adState == 1 || adState == 3) {
			showAds();
		}

		if (adState == 5) {
			loadAds();
		}
	}

	// 广告接口
	public void showAds() {
		adState = 1;
		if (this.adapter != null) {
			this.adapter.showAds();
		}
	}

	public void loadAds() {
		// Recorded before the adapter check, so a preload asked for without an adapter is still
		// replayed after load completion.
		adState = 5;
		if (this.adapter != null) {
			this.adapter.loadAds();
		}
	}

	@Override
	public Boolean isAdsShowing() {
		// With no adapter the answer is false, never null.
		if (adapter != null) {
			return adapter.isAdsShowing();
		} else {
			return false;
		}
	}

	private void cleanAdPlatform() {
		// Unlike the banner's cleanup, this one calls no close method, so adState stays 4
		// afterwards.
		adState = 4;
		this.removeAllViews();
		if (this.adapter != null) {
			this.adapter.destroy();
			this.adapter = null;
		}
		this.adPlatform = 0;
	}

	@Override
	public void onBackPressed() {
		if (adapter != null) {
			adapter.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		if (adapter != null) {
			adapter.onResume();
		}
	}

	@Override
	public void onPause() {
		if (adapter != null) {
			adapter.onPause();
		}
	}

	@Override
	public void onStop() {
		if (adapter != null) {
			adapter.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.destroy();
			adapter = null; // destroy() below would release it again
		}
		// destroy then finds the adapter already null and only resets state, views and context.
		destroy();
	}

	private void setAdapterListener() {
		if (adapter != null) {
			adapter.setADListener(new AdapterListener(this));
		}

	}

	/**
	 * 创建当前广告平台对应的适配器
	 */
	private AdViewAdapter createAdapter() {
		AdViewAdapter adapter = null;
		switch (this.adPlatform) {
		case 1:
			if (this.adapter == null) {
				adapter = new InterstitialAdAdapter(context);
			}
			break;
		case 8:
		case 6:
		case 5:
		case 7:
		case 4:
		case 2:
		case 3:
			break;
		}
		return adapter;
	}

	private static class AdapterListener implements AdViewListener {
		private InterstitialView interstitialView;
		private AdPlatformInfo platformInfo;

		AdapterListener(InterstitialView interstitialView) {
			this.interstitialView = interstitialView;
			// Slot 1 info is fetched once when the listener is attached and reused for every
			// recorded event.
			this.platformInfo = interstitialView.adInfo.getPlatformInfo(1);
		}

		@Override
		public void onNoAD(int nErrorCode) {
			if (this.interstitialView.adListener != null) {
				this.interstitialView.adListener.onNoAD(nErrorCode);
			}
		}

		@Override
		public void onADShow() {
			if (this.interstitialView.adListener != null) {
				this.interstitialView.adListener.onADShow();
			}
			if (this.platformInfo != null) {
				AdInfoManager advMgr = AdInfoManager.getInstance();
				// Same counting as the banner: a 1 in the second position marks a show.
				advMgr.recordAdEvent(this.platformInfo, 0, 1, 0);
			}
		}

		@Override
		public void onADReceive() {
			if (this.interstitialView.adListener != null) {
				this.interstitialView.adListener.onADReceive();
			}
		}

		@Override
		public void onADClosed() {
			if (this.interstitialView.adListener != null) {
				this.interstitialView.adListener.onADClosed();
			}
		}

		@Override
		public void onADClicked() {
			if (this.interstitialView.adListener != null) {
				this.interstitialView.adListener.onADClicked();
			}
			if (this.platformInfo != null) {
				AdInfoManager advMgr = AdInfoManager.getInstance();
				advMgr.recordAdEvent(this.platformInfo, 0, 0, 1);
			}
		}

		@Override
		public void onADRequest() {
			if (this.interstitialView.adListener != null) {
				this.interstitialView.adListener.onADRequest();
			}
			if (this.platformInfo != null) {
				AdInfoManager advMgr = AdInfoManager.getInstance();
				advMgr.recordAdEvent(this.platformInfo, 1, 0, 0);
			}
		}
	}
}
