package com.telnetec.ads.adview;

import com.telnetec.ads.AdInfoManager;
import com.telnetec.ads.AdPlatformInfo;
import com.telnetec.ads.adapters.AdViewListener;

/**
 * Forwards adapter events to the banner's listener and records statistics against platform info
 * index 0.
 */
class BannerView$1 implements AdViewListener {
    private BannerView bannerView;
    private AdPlatformInfo platformInfo;

    BannerView$1(BannerView bannerView) {
        this.bannerView = bannerView;
        // Read once here. A later setAdInfo installs a new listener holding fresh info.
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
            // A show counts 1 in the second position. Requests use the first position and clicks
            // the third.
            advMgr.recordAdEvent(this.platformInfo, 0, 1, 0);
        }
    }

    @Override
    public void onADReceive() {
        // Receive, close and no-ad events record no statistics.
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
