/*
 * Shows the splash image, starts the start-up requests and opens ActivityMain after 1800 ms. The
 * user id lookup, the ad SDK switch request and the GetCartoonsData fetch are not awaited, so the
 * main screen may open before their callbacks arrive.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.controller.GetCartoonsData;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.view.BaseActivity;

import org.json.JSONObject;

public class ActivitySplash extends BaseActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		// The translucent status bar flag needs KITKAT (API 19) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initView() {
		((ImageView) findViewById(R.id.imageView_course)).setImageResource(R.drawable.splash);
	}

	@Override
	public void initData() {
		// Asks the server for a user id only when none is stored; a failed request, a null userId
		// or a read error leaves the stored value empty.
		if (TextUtils.isEmpty(UserPrefrences.getUserId())) {
			Api_Fanfei.checkExists(new ApiRequest() {
				@Override
				public void onResult(BeanRequest result) {
					if (result.isSuccess()) {
						JSONObject json = (JSONObject) result.getData();
						if (!json.isNull("userId")) {
							try {
								String userId = json.getString("userId");
								UserPrefrences.setUserId(userId);
							} catch (Exception e) {
							}
						}
					}
				}
			});

		}
		Api_Fanfei.getAppSDK(new ApiRequest() {
			@Override
			public void onResult(BeanRequest result) {
				if (result.isSuccess()) {
					JSONObject json = (JSONObject) result.getData();
					// Stores the ad SDK switch settings only when the request succeeds; on failure
					// the stored configuration is left as it was.
					ConfigPrefrences.setADSSDKSwitch(json);
				}
			}
		});

		GetCartoonsData.getInstance().getData();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips opening the main screen if the splash is already finishing, such as after
				// the user left it during the delay.
				if (!isFinishing()) {
					startActivity(new Intent(ActivitySplash.this, ActivityMain.class));
					finish();
				}
			}
		}, 1800);

	}
}
