package com.telnetec.ads.adview;

import com.telnetec.ads.AdInfoManager;
import com.telnetec.ads.AdPlatformInfo;
import com.telnetec.ads.adapters.AdViewListener;

/**
 * Forwards adapter events to the interstitial's listener and records statistics against platform
 * info index 1.
 */
class InterstitialView$1 implements AdViewListener {
    private InterstitialView interstitialView;
    private AdPlatformInfo platformInfo;

    InterstitialView$1(InterstitialView interstitialView) {
        this.interstitialView = interstitialView;
        // Read once here. A later setAdInfo installs a new listener holding fresh info.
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
            // A show counts 1 in the second position. Requests use the first position and clicks
            // the third.
            advMgr.recordAdEvent(this.platformInfo, 0, 1, 0);
        }
    }

    @Override
    public void onADReceive() {
        // Receive, close and no-ad events record no statistics.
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
