/*
 * Settings page that shows the installed version name. When a cached update record names a higher
 * version code than this build, it also shows the new version name and a button that downloads it.
 * The check reads only the cache, not the network, and runs in initData, which the base fragment
 * calls after the view exists. The button passes the saved file path to the update service.
 */
package com.welrotro.cartoon.ui;

import android.app.Notification;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.server.UpdateService;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseFragment;

import org.json.JSONObject;

/**
 * 设置：当前版本，缓存里有新版本时显示并可下载
 */
public class Fragment_Home_Setting extends BaseFragment {

	public static final String TAG = Fragment_Home_Setting.class.getSimpleName();

	private TextView tvVersion;
	private TextView tvNewVersion;
	private View btnUpdate;
	/**
	 * Download location of the newer build. It is set in the same step that makes the update
	 * button visible.
	 */
	private String filePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_setting);
	}

	@Override
	public View initView(LayoutInflater inflater, int resId) {
		View v = inflater.inflate(resId, null);
		tvVersion = (TextView) v.findViewById(R.id.setting_version);
		tvNewVersion = (TextView) v.findViewById(R.id.setting_new_version);
		btnUpdate = v.findViewById(R.id.setting_update);
		btnUpdate.setOnClickListener(this);
		return v;
	}

	@Override
	public void initData() {
		try {
			tvVersion.setText(getString(R.string.setting_version, getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName));
			// Any failure here is swallowed and leaves the update views as the layout defines
			// them. That covers no cached record, bad JSON or a missing field.
			JSONObject obj = new JSONObject(Api_Fanfei.checkUpdateFromCache()).getJSONObject("obj");
			// Example: a cached versionCode of 12 against a build at 11 shows the update, while 11
			// or lower shows nothing.
			if (obj.getInt("versionCode") > Common.thisVersionCode()) {
				filePath = obj.getString("filePath");
				tvNewVersion.setText(getString(R.string.setting_new_version, obj.getString("versionName")));
				tvNewVersion.setVisibility(View.VISIBLE);
				btnUpdate.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// 没有缓存的更新信息
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_update) {
			UtilToast.show("正在下载中...");
			// Downloads into the update/flag directory and passes Notification.DEFAULT_ALL as the
			// flag for both the success and the error notification.
			UpdateService.Builder.create(filePath).setStoreDir("update/flag")
					.setDownloadSuccessNotificationFlag(Notification.DEFAULT_ALL)
					.setDownloadErrorNotificationFlag(Notification.DEFAULT_ALL).build(getActivity());
		}
	}
}
