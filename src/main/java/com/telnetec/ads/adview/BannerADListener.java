/*
 * Banner ad event callbacks: request, receive, show, click, close and no-ad error.
 */
package com.telnetec.ads.adview;

public interface BannerADListener {
	void onNoAD(int nErrorCode);

	void onADShow();

	void onADReceive();

	void onADClosed();

	void onADClicked();

	void onADRequest();
}
