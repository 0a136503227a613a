/*
 * Banner ad view that picks an ad-network adapter from the current AdInfo and forwards show,
 * refresh and close to it. setAdInfo tears down the old adapter, builds one for the platform type
 * and initialises it with the platform id and the type-0 ad id. It then attaches a listener that
 * relays callbacks to the app's BannerADListener and records request, show and click events.
 * showState remembers the last request, so onLoadPlugSDKComplete can rebuild the adapter and
 * replay a show or refresh.
 */
package com.telnetec.ads.adview;

import android.content.Context;
import android.util.Log;

import com.telnetec.ads.AdInfo;
import com.telnetec.ads.AdInfoManager;
import com.telnetec.ads.AdPlatformInfo;
import com.telnetec.ads.BannerAdAdapter;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;
import com.telnetec.ads.adplug.AdPlugSDKView;

public class BannerView extends AdPlugSDKView {

	BannerADListener adListener = null;
	AdInfo adInfo = null;
	
	public static String TAG = BannerView.class.getName();
	private AdViewAdapter adapter = null;
	private String appId = null;
	private String appKey = null;
	
	private int adPlatform = -1;
	private int showState;
	
	public BannerView(Context context) {
		super(context);
		// With a null context nothing is set up: adInfo stays null and no adapter exists.
		if (context == null) {
			return;
		}
		this.context = context;
		showState = 0;
		adInfo = AdInfoManager.getInstance().getAdInfo();
		setAdInfo(adInfo);
	}
	
	
	public BannerView(Context context, String appId, String appKey){
		super(context);
		
		this.context = context;
		showState = 0;
		this.appId = appId;
		this.appKey = appKey;
		
		//获取变现平台信息
		adInfo = AdInfoManager.getInstance().getAdInfo();
		// The appId and appKey given here are replaced by the AdInfo's values unless setAdInfo
		// fails first, as with a null AdInfo, in which case they stay.
		setAdInfo(adInfo);
	}
	
	/**
	 * A platformType of -1 registers this view as pending, so the manager's response calls this
	 * again. Any failure, including a null adInfo, is logged and swallowed, leaving no adapter.
	 */
	public void setAdInfo(AdInfo adInfo) {
		// A show or refresh asked for before now outlives the platform change, to be replayed.
		int state = showState;
		try {
			this.adInfo = adInfo;
			if(this.adInfo.platformType == -1){
				AdTelneTecManager.getInstance().curBannerView = this;
			}else{
				AdTelneTecManager.getInstance().curBannerView = null;
			}
			this.appId = adInfo.platformId;
			this.appKey = adInfo.adIdForType0;
			
			setAdPlatform(this.adInfo.platformType);
			// setAdPlatform ran cleanAdPlatform, which left showState at 2, so the saved value is
			// put back.
			showState = state;
			//提供广告平台对应的ID信息，实例化并初始化对应的广告平台
			initAdapter(this.adapter);
			setAdapterListener();
		}catch(Throwable e) {
			Log.w(TAG, "setAdInfo：" + e.getMessage());
		}
		
	}

	
	/**
	 * 获得广告ID，通过广告ID初始化广告SDK
	 * @param mAdapter
	 */
	private void initAdapter(AdViewAdapter mAdapter) {
		// Runs only when setAdPlatform produced an adapter, which createAdapter does only for
		// platformType 1.
		if (this.adapter != null) {
			this.adapter = mAdapter;
			//语句调用相关广告平台的SDK进行初始化
			Log.i(TAG,
					"init ads：" + this.appId + ", "
							+ this.appKey);
			this.adapter.init(appId, appKey);
		}
	}
	
	/**
	 * 根据要展示的广告平台，选择对应的广告平台SDK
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
			// Example: platformType 1 gives a BannerAdAdapter, because cleanAdPlatform has just
			// nulled the field createAdapter checks; any other value, such as 2, yields null, so
			// no init or listener follows. For -1 no adapter is created at all.
			adapter = this.createAdapter();
		}
	}
	
	
	public void setADListener(BannerADListener adListener) {
		this.adListener = adListener;
	}
	
	private void setAdapterListener() {
		if (adapter != null) {
			adapter.setADListener(new AdapterListener(this));
		}

	}
	
	public void setCloceBtn(boolean visible){
		
	}
	
	@Override
	public void destroy(){
		super.destroy();
		cleanAdPlatform();
		this.context = null;
		adInfo = null;
	}
	
	@Override
	public final void onLoadPlugSDKComplete() {
		super.onLoadPlugSDKComplete();
		setAdInfo(this.adInfo);
		// Only a pending show (1) or refresh (3) is replayed; after closeAds (2) the new adapter
		// stays hidden.
		if(showState == 1 || showState == 3) {
			showAds();
		}
	}
	//广告展示
	public void showAds() {
		showState = 1;
		if(adapter != null) {
			// Exceptions from the adapter are discarded, and showState is already 1, so a later
			// load completion shows again.
			try {
				adapter.showAds();
			}catch (Exception e) {
			}
		}
	}
	
	public void refreshAds() {
		showState = 3;
		if(adapter != null)
			this.adapter.refreshAds();
	}
	
	public void closeAds() {
		showState = 2;
		this.removeAllViews();
		if(adapter != null)
			adapter.closeAds();
	}
	
	//清除广告平台信息
	public void cleanAdPlatform(){
		// closeAds below sets showState to 2, so the 4 does not survive this method.
		showState = 4;
		closeAds();
		if(adapter != null) {
			adapter.destroy();
		}
		adapter = null;
		this.adPlatform = 0;
	}
	
	private AdViewAdapter createAdapter(){
		AdViewAdapter adapter = null;
		switch (this.adPlatform) {
		case 1:
			if(this.adapter == null) {
				adapter = new BannerAdAdapter(context ,this);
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
		private BannerView bannerView;
		private AdPlatformInfo platformInfo;

		AdapterListener(BannerView bannerView) {
			this.bannerView = bannerView;
			// Slot 0 info is fetched once here, so every recorded event goes to the info current
			// when the listener was attached.
			this.platformInfo = bannerView.adInfo.getPlatformInfo(0);
		}

		@Override
		public void onNoAD(int nErrorCode) {
			if (this.bannerView.adListener != null) {
				this.bannerView.adListener.onNoAD(nErrorCode);
			}
		}

		@Override
		public void onADShow() {
			if (this.bannerView.adListener != null) {
				this.bannerView.adListener.onADShow();
			}
			if (this.platformInfo != null) {
				AdInfoManager advMgr = AdInfoManager.getInstance();
				// recordAdEvent gets a 1 in the second count for a show, the third for a click and
				// the first for a request.
				advMgr.recordAdEvent(this.platformInfo, 0, 1, 0);
			}
		}

		@Override
		public void onADReceive() {
			if (this.bannerView.adListener != null) {
				this.bannerView.adListener.onADReceive();
			}
		}

		@Override
		public void onADClosed() {
			if (this.bannerView.adListener != null) {
				this.bannerView.adListener.onADClosed();
			}
		}

		@Override
		public void onADClicked() {
			if (this.bannerView.adListener != null) {
				this.bannerView.adListener.onADClicked();
			}
			if (this.platformInfo != null) {
				AdInfoManager advMgr = AdInfoManager.getInstance();
				advMgr.recordAdEvent(this.platformInfo, 0, 0, 1);
			}
		}

		@Override
		public void onADRequest() {
			if (this.bannerView.adListener != null) {
				this.bannerView.adListener.onADRequest();
			}
			if (this.platformInfo != null) {
				AdInfoManager advMgr = AdInfoManager.getInstance();
				advMgr.recordAdEvent(this.platformInfo, 1, 0, 0);
			}
		}
	}
}
