package com.telnetec.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnetec.ads.adplug.AdPlugSDKView;

/**
 * Main-thread handler of a plug SDK view: a message means the plug SDK has loaded.
 */
public class AdPlugHandler extends Handler {
	private final AdPlugSDKView view;

	public AdPlugHandler(AdPlugSDKView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.onLoadPlugSDKComplete();
	}
}
