package com.telnetec.ads.handler;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the ad views: the platform adapters put their views into it.
 */
public class AdView extends FrameLayout {
	protected Context context;

	public AdView(Context context) {
		super(context);
		this.context = context;
	}

	public Boolean isAdsShowing() {
		return false;
	}

	public void onBackPressed() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		destroy();
	}

	public void destroy() {
		removeAllViews();
	}
}
