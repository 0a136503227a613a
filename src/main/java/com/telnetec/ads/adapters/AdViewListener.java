package com.telnetec.ads.adapters;

/**
 * Events of an ad platform adapter, in the view's terms.
 */
public interface AdViewListener {
	void onNoAD(int nErrorCode);

	void onADShow();

	void onADReceive();

	void onADClosed();

	void onADClicked();

	void onADRequest();
}
