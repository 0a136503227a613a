/*
 * Base for plug-in ad views: it holds a dispatcher handler and an ad id, and while the id is not
 * -1, both load completion and destroy unregister that handler from the shared dispatcher. Destroy
 * also drops the handler.
 */
package com.telnetec.ads.adplug;

import android.content.Context;
import android.os.Handler;

import com.telnetec.ads.AdPlugDispatcher;
import com.telnetec.ads.AdPlugHandler;
import com.telnetec.ads.handler.AdView;

public class AdPlugSDKView extends AdView {
	private Handler handler = new AdPlugHandler(this);
	
	private int adId = -1;
	
	public AdPlugSDKView(Context context) {
		super(context);
	}
	
	public void onLoadPlugSDKComplete() {
		if( adId != -1){
			AdPlugDispatcher.getInstance().unregister(adId, handler);
		}
	}
	

	public void destroy() {
		if (adId != -1) {
			AdPlugDispatcher.getInstance().unregister(adId, handler);
		}
		adId = -1;
		handler = null;
	}
	
	public static int getAdId(AdPlugSDKView adView) {
		return adView.adId;
	}
}
