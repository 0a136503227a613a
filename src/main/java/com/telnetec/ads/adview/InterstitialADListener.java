/*
 * Interstitial ad event callbacks, with the same six events as banners.
 */
package com.telnetec.ads.adview;

public interface InterstitialADListener {
	void onNoAD(int nErrorCode);

	void onADShow();

	void onADReceive();

	void onADClosed();

	void onADClicked();

	void onADRequest();
}
