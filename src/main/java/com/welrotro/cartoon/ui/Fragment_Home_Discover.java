/*
 * Discover tab that loads a list of comics from queryDiscover and shows them in a grid. getData
 * shows a progress view and hides the grid. On success it parses the "discover" array into
 * cartoonData, fills the adapter and shows the grid again. A failed request or parse error shows
 * the message in ViewEmpty, whose retry button forces a fresh load. Tapping a cell opens
 * ActivityComicInfo with that comic.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.ui.adapter.AdapterRecommGrid;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.ViewEmpty;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发现：queryDiscover的漫画，网格显示（同更多页）
 */
public class Fragment_Home_Discover extends BaseFragment {

	public static final String TAG = Fragment_Home_Discover.class.getSimpleName();

	private GridView mListView;
	private ViewEmpty mViewEmpty;
	private AdapterRecommGrid mAdapter;
	private ArrayList<BeanComic> cartoonData = new ArrayList<BeanComic>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_discover);
	}

	@Override
	public View initView(LayoutInflater inflater, int resId) {
		View v = inflater.inflate(resId, null);
		mListView = (GridView) v.findViewById(R.id.mgridview);
		mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void OnClickListener(View v) {
				// Retry passes true so the request skips the cache.
				getData(true);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ActivityComicInfo.class);
				// cartoonData is replaced on each successful load, and the adapter gets the same
				// list, so the position matches the tapped comic.
				intent.putExtra("ComicData", cartoonData.get(position));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		return v;
	}

	@Override
	public void initData() {
		mAdapter = new AdapterRecommGrid(getActivity());
		mListView.setAdapter(mAdapter);
		// The first load may be answered from cache; only the retry button forces a network
		// request.
		getData(false);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * @param isForce 是否强制刷新，不读缓存
	 */
	private void getData(boolean isForce) {
		mViewEmpty.showProgress();
		// The grid stays hidden after a failure and only reappears after a successful parse.
		mListView.setVisibility(View.GONE);
		Api_Fanfei.queryDiscover(isForce, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					mViewEmpty.showEmpty(bean.getErrInfo());
					return;
				}
				try {
					// Data that is not a JSONObject, or a missing "discover" array, throws and
					// ends in the catch below.
					cartoonData = ApiPublic.readJsonList(((JSONObject) bean.getData()).getJSONArray("discover"), BeanComic.class);
					// Only fresh network results are written to the serial table; results answered
					// from cache are not written again.
					if (!bean.isCache()) {
						DBHelperSerial.getInstance().addAllTask(cartoonData); // 存到本地，我的缓存显示名称、封面
					}
					mViewEmpty.hide();
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setData(cartoonData);
				} catch (Exception e) {
					mViewEmpty.showEmpty(SoftApplication.getDefErrTips("数据异常：" + e.getMessage()));
				}
			}
		});
	}
}
