/*
 * Shows a grid of comics for a "more" page. The list comes from the Intent's "data" extra or, when
 * that is absent or empty, is fetched for the Intent's channel_id. The fetch runs through
 * Api_Fanfei and reports back through handler, which switches between the empty/error view and the
 * grid. Tapping a cell opens ActivityComicInfo for the comic at that index in cartoonData, and the
 * action bar title comes from the Intent's "title" extra.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.ui.adapter.AdapterRecommGrid;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewEmpty;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 更多页
 */
public class ActivityRecommMore extends BaseActivity {

	/**
	 * Created only on the fetch path; when data comes from the Intent, the grid gets its own
	 * adapter and this field stays null.
	 */
	private AdapterRecommGrid mAdapter;
	private GridView mListView;
	private ViewEmpty mViewEmpty;
	private ArrayList<BeanComic> cartoonData = new ArrayList<BeanComic>();

	// 位置ID
	private int channel_id;

	final private int MSG_GETDATA_ERR = 10;
	final private int MSG_GETDATA_SUCC = 11;

	/**
	 * An error shows the text in msg.obj in the empty view and hides the grid. Success hides the
	 * empty view and gives the freshly fetched cartoonData to the adapter.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GETDATA_ERR:
				mViewEmpty.showEmpty((String) msg.obj);
				mListView.setVisibility(View.GONE);
				break;
			case MSG_GETDATA_SUCC:
				mViewEmpty.hide();
				mListView.setVisibility(View.VISIBLE);
				mAdapter.setData(cartoonData);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recomm_more);
		super.initActionbar();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mListView = (GridView) findViewById(R.id.mgridview);
		mViewEmpty = (ViewEmpty) findViewById(R.id.mViewEmpty);

		// 加载：位置ID
		channel_id = getIntent().getIntExtra("channel_id", -1);
		// step 1、从Intent获取数据
		cartoonData = (ArrayList<BeanComic>) getIntent().getExtras().getSerializable("data");
		// step 2、没有传入数据，则去请求数据
		if (cartoonData != null && cartoonData.size() > 0) {
			// Passed-in data takes priority. A fetch happens only without it and with a channel_id
			// other than the default -1; with neither, the grid stays empty.
			mListView.setAdapter(new AdapterRecommGrid(this, cartoonData.size(), cartoonData));
		} else if (-1 != channel_id) {
			mAdapter = new AdapterRecommGrid(this);
			mListView.setAdapter(mAdapter);
			// 状态设置为正在加载
			mViewEmpty.showProgress();
			getData(false);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActivityRecommMore.this, ActivityComicInfo.class);
				// cartoonData is the list the grid shows on both paths, because getData replaces
				// it before posting success, so the tapped position maps to the same comic.
				intent.putExtra("ComicData", cartoonData.get(position));
				startActivity(intent);

				ActivityRecommMore.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		String title = getIntent().getStringExtra("title");
		mActionBar.setText(title, null);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取列表数据
	 * 
	 * @param isForce
	 *            是否强制刷新，不读缓存
	 */
	private void getData(final boolean isForce) {
		// With isForce false, the API may answer from its cache. The callback only posts messages,
		// leaving all view changes to handler.
		Api_Fanfei.getCXProList(isForce, channel_id, new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_GETDATA_ERR, bean.getErrInfo()));
				} else {
					try {
						JSONObject jsonObject = new JSONObject(bean.getResult());

						cartoonData = ApiPublic.readJsonList(jsonObject.getJSONArray("list"), BeanComic.class);
						handler.sendEmptyMessage(MSG_GETDATA_SUCC);
					} catch (Exception e) {
						// A JSON parse failure or a missing "list" array is shown as an error
						// built from the exception message.
						handler.sendMessage(handler.obtainMessage(MSG_GETDATA_ERR, SoftApplication.getDefErrTips("数据异常：" + e.getMessage())));
					}
				}
			}
		});
	}
}
