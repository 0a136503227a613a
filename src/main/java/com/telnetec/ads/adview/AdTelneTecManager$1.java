package com.telnetec.ads.adview;

import com.telnetec.ads.AdInfo;
import com.telnetec.ads.AdInfoManager;
import com.telnetec.ads.AdsApiClient;
import com.telnetec.ads.AdsResponse;

class AdTelneTecManager$1 extends AdsApiClient {
    private AdTelneTecManager manager;

    AdTelneTecManager$1(AdTelneTecManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Base handling runs first, so the pending banner gets whatever AdInfoManager holds
     * afterwards.
     */
    @Override
    public void responsePlatformAdsInfo(AdsResponse res) {
        super.responsePlatformAdsInfo(res);
        AdInfo adInfo = AdInfoManager.getInstance().getAdInfo();
        if (this.manager.curBannerView != null) {
            this.manager.curBannerView.setAdInfo(adInfo);
            this.manager.curBannerView = null;
        }
        if (this.manager.curInterstitialView != null) {
            // The pending interstitial is only cleared. It is not given the new info.
            this.manager.curInterstitialView = null;
        }
    }
}
