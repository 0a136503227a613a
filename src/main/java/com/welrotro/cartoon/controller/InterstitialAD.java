/*
 * Drives one interstitial ad at a time from whichever SDK type ConfigPrefrences names. init
 * records the screen and product, initAdSdk builds or reloads that SDK's ad, and show displays it,
 * so init must come before show. Each SDK's listener feeds three shared paths: a click sets
 * isClickedAD and reports to Api_Fanfei, a close runs closeAds, and a failure runs noDataAds.
 * These paths notify registered InterstitialADCallback listeners and, after a click or a failure,
 * call ConfigPrefrences.setAdSDKType(), so a later initAdSdk may read a different type.
 */
package com.welrotro.cartoon.controller;

import android.app.Activity;

import com.baidu.mobads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.ui.ActivityComicInfo;
import com.welrotro.cartoon.ui.ActivityComicPlay;
import com.welrotro.cartoon.util.UtilToast;
import com.qq.e.ads.interstitial.InterstitialADListener;

import java.util.HashSet;
import java.util.Set;

import tj.zl.op.normal.spot.SpotListener;
import tj.zl.op.normal.spot.SpotManager;

/**
 * 插屏广告
 * 
 */
public class InterstitialAD {
	private static volatile InterstitialAD instance = null;

	public static InterstitialAD getInstance() {
		if (instance == null) {
			synchronized (InterstitialAD.class) {
				if (instance == null)
					instance = new InterstitialAD();
			}
		}
		return instance;
	}

	/**
	 * Compared against ConfigPrefrences.getAdSDKType(); for any other value initAdSdk and show do
	 * nothing and isAdReady returns false.
	 */
	private final int TYPE_GOOGLE = 1;
	private final int TYPE_GDT = 2;
	private final int TYPE_BAIDU = 3;
	private final int TYPE_YOUMI = 4;

	/**
	 * Copy of the type from the last initAdSdk or isAdReady call; show and the click reports use
	 * this copy and do not re-read preferences.
	 */
	private int adsdk_type;
	private Activity context;
	private InterstitialAd iad_admob;
	private com.qq.e.ads.interstitial.InterstitialAD iad_gdt;
	private com.baidu.mobads.InterstitialAd iad_baidu;
	/**
	 * Set by any listener's click event and read by closeAds to choose between the click path and
	 * the reload path.
	 */
	private boolean isClickedAD = false;
	private int product_id;

	/** InterstitialAD的回调 */
	public interface InterstitialADCallback {
		/** 当点击广告，并退出广告页面时回调到这里 */
		void InterstitialAD_click();

		/** 广告关闭时回调到这里，注意:如果点击广告并退出广告页面时也会回调这里 */
		void InterstitialAD_dismiss();

		/** 没有获取到广告回调到这里 */
		void InterstitialAD_nodata();
	}

	/**
	 * Because this is a HashSet, registering the same listener twice stores it once, and
	 * notification order is not fixed.
	 */
	private Set<InterstitialADCallback> adList;

	/** 设置监听 */
	public void regAdsEventListener(InterstitialADCallback listener) {
		adList.add(listener);
	}

	/** 取消注册 */
	public void unRegAdsEventListener(InterstitialADCallback listener) {

		adList.remove(listener);
	}

	public InterstitialAD() {
		super();
		// 广告回调注册表
		adList = new HashSet<InterstitialADCallback>();
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void init(Activity context, int product_id) {
		this.context = context;
		// Clearing the flag here keeps a click from an earlier screen from counting for this one.
		isClickedAD = false;
		this.product_id = product_id;
		initAdSdk(context);
	}

	/** 这里放置切换了广告平台之后需要做的一些初始化工作 */
	public void initAdSdk(Activity context) {
		this.context = context;
		adsdk_type = ConfigPrefrences.getAdSDKType();
		if (adsdk_type == TYPE_GOOGLE) {
			// Ad objects are built only while null and then reused, so each keeps the Activity it
			// was first built with even after context changes.
			if (iad_admob == null) {
				iad_admob = new InterstitialAd(context);
				iad_admob.setAdUnitId(ConfigPrefrences.getAdmob_popupid());
				iad_admob.setAdListener(mAdMobListenter);
			}
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("1391ED6689C9CA021678454FE68CDC77")
					.addTestDevice("CAEA7D6459AA0B82F6584D27F6B6F4FD").build();
			// AdMob starts loading right away; show displays it only once isLoaded is true and
			// otherwise does nothing.
			iad_admob.loadAd(adRequest);
		} else if (adsdk_type == TYPE_GDT) {
			// For GDT the object is only built here; loading starts in show, and the ad is
			// displayed from onADReceive.
			if (iad_gdt == null) {
				iad_gdt = new com.qq.e.ads.interstitial.InterstitialAD(context, ConfigPrefrences.getGdt_appid(),
						ConfigPrefrences.getGdt_popupid());
				iad_gdt.setADListener(new mAdGdtListener());
			}
		} else if (adsdk_type == TYPE_BAIDU) {
			if (iad_baidu == null) {
				iad_baidu = new com.baidu.mobads.InterstitialAd(context, ConfigPrefrences.getBaidu_popupid());
			}
			// The Baidu listener is replaced and a load is started on every call, whereas the
			// AdMob listener is set only once, at creation.
			iad_baidu.setListener(new mAdBaiduListener());
			iad_baidu.loadAd();
		} else if (adsdk_type == TYPE_YOUMI) { // 设置图片类型和展示动画
			SpotManager.getInstance(context).setImageType(2);
			SpotManager.getInstance(context).setAnimationType(3);
		}
	}

	/** 展示广告 */
	public void show() {
		// Uses the cached adsdk_type, so if preferences changed after initAdSdk, the earlier SDK's
		// ad is the one shown.
		if (adsdk_type == TYPE_GOOGLE) {
			if (iad_admob != null && iad_admob.isLoaded()) {
				iad_admob.show();
			}
		} else if (adsdk_type == TYPE_GDT) {
			if (iad_gdt != null) {
				iad_gdt.loadAD();
			}
		} else if (adsdk_type == TYPE_BAIDU) {
			if (iad_baidu != null) {
				iad_baidu.showAd(context);
			}
		} else if (adsdk_type == TYPE_YOUMI) {
			SpotManager.getInstance(context).showSpot(context, new mAdYoumiListener());
		}
	}

	/** 返回广告所在界面的名称 */
	private String getADInUiLocationName() {
		// Example: a subclass of ActivityComicPlay is reported as "ActivityComicPlay", not under
		// its own name; any other screen reports its own simple name.
		String ADInUiLocation = context.getClass().getSimpleName();
		/** 如果处于漫画阅读界面，那么广告位代码为："ActivityComicPlay" */
		if (context instanceof ActivityComicPlay) {
			ADInUiLocation = ActivityComicPlay.class.getSimpleName();
		} /** 如果处于漫画详细界面，那么广告位代码为："ActivityComicInfo" */
		else if (context instanceof ActivityComicInfo) {
			ADInUiLocation = ActivityComicInfo.class.getSimpleName();
		}
		return ADInUiLocation;
	}

	/** 广告关闭时 */
	private void closeAds() {
		// After a click, listeners get InterstitialAD_click first, then the flag is cleared and
		// the type is changed. Without a click, a hint is shown and the same SDK reloads for the
		// next show.
		if (isClickedAD) {
			for (InterstitialADCallback callback : adList) {
				callback.InterstitialAD_click();
			}
			isClickedAD = false;
			ConfigPrefrences.setAdSDKType(); // 只有发生了点击事件，才切换广告类
		} else {
			UtilToast.show("点击广告即可免费看漫画");
			initAdSdk(context);
		}
		// Dismiss is sent on both paths, and after the click callbacks when there was a click.
		for (InterstitialADCallback callback : adList) {
			callback.InterstitialAD_dismiss();
		}
	}

	/** 当没有广告可获取时（突然没有网络，或接口错误） */
	private void noDataAds(String err) {
		UtilToast.show(err);
		// A failure also changes the stored type, so the next initAdSdk can read a different
		// provider.
		ConfigPrefrences.setAdSDKType();
		for (InterstitialADCallback callback : adList) {
			callback.InterstitialAD_nodata();
		}
	}

	private AdListener mAdMobListenter = new AdListener() {
		@Override
		public void onAdClosed() {
			closeAds();
		}

		@Override
		public void onAdFailedToLoad(int i) {
			// Codes 0 to 3 get a message; any other code is shown as its number, for example 7
			// gives "7".
			String err = "" + i;
			switch (i) {
			case 0:
				err = "内部错误";
				break;
			case 1:
				err = "无效的请求";
				break;
			case 2:
				err = "网络异常";
				break;
			case 3:
				err = "没有填充";
				break;
			default:
				break;
			}
			noDataAds("暂时没有Admob广告-->" + err);
		}

		@Override
		public void onAdLeftApplication() {
			isClickedAD = true;
			// Reports the click with the cached SDK type, the product id from init and the screen
			// name.
			Api_Fanfei.clickAD(adsdk_type, product_id, 2, getADInUiLocationName(), null);
		}
	};

	/** Youmi广告监听类 */
	private class mAdYoumiListener implements SpotListener {

		@Override
		public void onShowSuccess() {

		}

		@Override
		public void onShowFailed(int errorCode) {
			String err = "" + errorCode;
			switch (errorCode) {
			case 0:
				err = "网络异常";
				break;
			case 1:
				err = "暂无广告";
				break;
			case 2:
				err = "资源还没准备好";
				break;
			case 3:
				err = "展示间隔限制，请勿频繁展示";
				break;
			case 4:
				err = "控件处在不可见状态";
				break;
			default:
				break;
			}
			noDataAds("暂时没有Youmi广告-->" + err);
		}

		@Override
		public void onSpotClosed() {
			closeAds();
		}

		@Override
		public void onSpotClicked(boolean isWebPage) {
			isClickedAD = true;
			Api_Fanfei.clickAD(adsdk_type, product_id, 2, getADInUiLocationName(), null);
		}

	}

	/** GDT广告监听类 */
	private class mAdGdtListener implements InterstitialADListener {
		@Override
		public void onADReceive() {
			// Displays only if both the screen and the object are set; otherwise the user is asked
			// to tap again.
			if (context != null && iad_gdt != null) {
				iad_gdt.show(context);
			} else {
				UtilToast.show("免费通道获取失败，请重新点击 \"免费看\" ");
			}
		}

		@Override
		public void onNoAD(int errorcode) {
			noDataAds("暂时没有GDT广告，错误原因：" + errorcode);
		}

		@Override
		public void onADOpened() {

		}

		@Override
		public void onADExposure() {

		}

		@Override
		public void onADClicked() {
			isClickedAD = true;
			Api_Fanfei.clickAD(adsdk_type, product_id, 2, getADInUiLocationName(), null);
		}

		@Override
		public void onADLeftApplication() {
		}

		@Override
		public void onADClosed() {
			closeAds();
		}
	}

	/** Baidu广告监听类 */
	private class mAdBaiduListener implements InterstitialAdListener {

		@Override
		public void onAdPresent() {
		}

		@Override
		public void onAdFailed(String err) {
			noDataAds("暂时没有Baidu广告，错误：" + err);
		}

		@Override
		public void onAdDismissed() {
			closeAds();
		}

		@Override
		public void onAdClick(com.baidu.mobads.InterstitialAd iad) {
			isClickedAD = true;
			Api_Fanfei.clickAD(adsdk_type, product_id, 2, getADInUiLocationName(), null);
		}

		@Override
		public void onAdReady() {
		}

	}

	/** 判断是否有广告准备着 */
	public boolean isAdReady() {
		// Re-reads the type from preferences, so a change made by closeAds or noDataAds is picked
		// up here and by a following show.
		adsdk_type = ConfigPrefrences.getAdSDKType();
		if (adsdk_type == TYPE_GOOGLE) {
			return iad_admob != null ? iad_admob.isLoaded() : false;
		} else if (adsdk_type == TYPE_GDT) {
			// GDT counts as ready whenever the object exists, because its loading only starts in
			// show; Youmi is reported ready without any check.
			return iad_gdt != null ? true : false;
		} else if (adsdk_type == TYPE_BAIDU) {
			return iad_baidu != null && iad_baidu.isAdReady();
		} else if (adsdk_type == TYPE_YOUMI) {
			return true;
		}
		return false;
	}

	public void onPause() {
		// These lifecycle calls reach only the Youmi SpotManager and are skipped until a context
		// has been set.
		if (context != null)
			SpotManager.getInstance(context).onPause();
	}

	public void onStop() {
		if (context != null)
			SpotManager.getInstance(context).onStop();
	}

	public void onDestroy() {
		if (context != null)
			SpotManager.getInstance(context).onDestroy();
	}

	/** 是否正在展示Youmi插屏广告 */
	public boolean isSpotShowing() {
		return SpotManager.getInstance(context).isSpotShowing()
				|| SpotManager.getInstance(context).isSlideableSpotShowing();
	}

	/** 关闭出现的广告 */
	public void hideSpot() {
		// The normal and the slideable spot are hidden separately, each only if it is showing.
		if (SpotManager.getInstance(context).isSpotShowing()) {
			SpotManager.getInstance(context).hideSpot();
		}
		if (SpotManager.getInstance(context).isSlideableSpotShowing()) {
			SpotManager.getInstance(context).hideSlideableSpot();
		}
	}

}
