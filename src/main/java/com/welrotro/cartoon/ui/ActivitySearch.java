/*
 * Lets the user search comics by keyword and shows the hits in a grid. The keyboard's search
 * action starts a search, and a tap on the search box's right-hand drawable clears it. getData
 * sends the keyword to Api_Fanfei.searchProList, parses the reply into cartoonData and posts a
 * message to handler, which switches between the empty/progress view and the grid. The request
 * callback, handler and item click listener all share cartoonData, so a tap opens the comic at
 * that position in the most recently parsed list.
 */
package com.welrotro.cartoon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.ui.adapter.AdapterRecommList;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewEmpty;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivitySearch extends BaseActivity {

	private EditText mSearchEditText;
	private GridView mListView;
	private ViewEmpty mViewEmpty;
	/**
	 * Holds the latest search results. Each successful reply replaces the whole list rather than
	 * adding to it, and the click listener reads it by position.
	 */
	private ArrayList<BeanComic> cartoonData = new ArrayList<BeanComic>();
	private AdapterRecommList mAdapter;
	private final int MSG_GETDATA_ERR = 10, MSG_GETDATA_SUCC = 11;
	/**
	 * This handler is created on the main thread, so it handles messages there, and the request
	 * callback reports through it so view changes run on that thread. A success with a null or
	 * empty list still ends on the fixed not-found message instead of an empty grid.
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
				if (cartoonData != null && cartoonData.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setData(cartoonData);
				} else {
					mViewEmpty.showEmpty("没有找到哦~");
					mListView.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mListView = (GridView) findViewById(R.id.mgridview);
		mViewEmpty = (ViewEmpty) findViewById(R.id.mViewEmpty);
		mAdapter = new AdapterRecommList(ActivitySearch.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the chosen comic with DBHelperSerial before opening its detail screen,
				// which receives the whole BeanComic under the ComicData extra.
				DBHelperSerial.getInstance().addTask(cartoonData.get(position));
				Intent mIntent = new Intent(ActivitySearch.this,
						ActivityComicInfo.class);
				mIntent.putExtra("ComicData",
						cartoonData.get(position));
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		mSearchEditText = (EditText) findViewById(R.id.actionbar_et_search);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence ac, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable ed) {
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean bo = false;
				// Only the keyboard's search action hides the keyboard and runs the query;
				// returning false for other actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager m = (InputMethodManager) ActivitySearch.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(
							mSearchEditText.getWindowToken(), 0);
					getData(mSearchEditText.getText() + "");
					bo = true;
				}
				return bo;
			}
		});
		mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bo = true;
				// A tap on the right-hand drawable clears the search
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getRawX() >= (mSearchEditText.getRight() - mSearchEditText
								.getCompoundDrawables()[2].getBounds().width() * 2)) {
					getData("");
					mSearchEditText.setText("");
					mSearchEditText.requestFocus();
				} else {
					bo = false;
				}
				return bo;
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			overridePendingTransitionFinish();
		}
	}

	private void getData(String content) {
		// An empty keyword only empties the adapter, without touching the empty view or contacting
		// the server.
		if (TextUtils.isEmpty(content)) {
			mAdapter.clean();
		} else {
			mViewEmpty.showProgress();
			Api_Fanfei.searchProList(content, new ApiRequest() {
				@Override
				public void onResult(BeanRequest result) {
					if (!result.isSuccess()) {
						handler.sendMessage(handler.obtainMessage(
								MSG_GETDATA_ERR, result.getErrInfo()));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(
									result.getResult());
							// Reads the list array of the reply JSON into BeanComic objects. A
							// missing key or bad JSON lands in the catch and is reported as an
							// error with the exception text.
							cartoonData = ApiPublic
									.readJsonList(
											jsonObject.getJSONArray("list"),
											BeanComic.class);
							handler.sendEmptyMessage(MSG_GETDATA_SUCC);
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(
									MSG_GETDATA_ERR,
									SoftApplication.getDefErrTips("数据异常："
											+ e.getMessage())));
						}
					}
				}
			});
		}
	}
}
