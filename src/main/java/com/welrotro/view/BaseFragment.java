/*
 * Base for the app's fragments. It calls initData once the host activity is created, so views
 * built in initView already exist, and it provides a reusable blocking progress dialog.
 * startComicPage fetches the full comic record by its dx id in the background, then opens the
 * given page with it under the "ComicData" extra. It falls back to the comic it was given when the
 * request fails or returns nothing.
 */
package com.welrotro.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.util.InterfaceBaseFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 子类在onCreateView中调initView，视图建好后initData
 */
public abstract class BaseFragment extends Fragment implements InterfaceBaseFragment, View.OnClickListener {

	private ProgressDialog mProgressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public void showProgressDialog(String msg) {
		if (getActivity() == null)
			return;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			// Created once and reused. The user cannot cancel it, so each show needs a matching
			// hideProgressDialog.
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * 只有id、名称、封面的漫画（横幅、我的缓存）先用queryMultiSerild补全再打开page；请求失败时照原样打开
	 */
	public void startComicPage(final Class<?> page, final BeanComic comic) {
		Api_Fanfei.queryMultiSerild(comic.getDx_id(), new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				BeanComic data = comic;
				try {
					// Parsing happens before the success check. A parse error, a failed request or
					// an empty list all keep the original comic.
					ArrayList<BeanComic> list = ApiPublic.readJsonList(new JSONObject(bean.getResult()).getJSONArray("list"), BeanComic.class);
					if (bean.isSuccess() && list.size() > 0)
						data = list.get(0);
				} catch (Exception e) {
				}
				// The reply can arrive after the fragment is detached, and then nothing is opened.
				if (getActivity() == null)
					return;
				Intent intent = new Intent(getActivity(), page);
				intent.putExtra("ComicData", data);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
}
