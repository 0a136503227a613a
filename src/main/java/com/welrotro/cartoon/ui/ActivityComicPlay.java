/*
 * Reader for one episode: its pictures are shown as a vertical list scaled to screen width, and
 * tapping a picture toggles the episode chooser. getData loads the current episode from cached
 * files when its download has status 3, and from the API otherwise. Both paths end in a handler
 * message that swaps picData and scrolls to pageHistory. Scrolling records the first visible
 * picture as reading history, and choosing another episode resets the page and reloads. position
 * indexes ComicSerialData, which is replaced from the fragment when an episode is picked.
 */
package com.welrotro.cartoon.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.controller.InterstitialAD;
import com.welrotro.cartoon.db.DBHelperComicPic;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewEmpty;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 漫画阅读：一集的图片竖向排列，点击图片显示/隐藏选集
 */
public class ActivityComicPlay extends BaseActivity implements Fragment_Choose_Selection.OnChooseClickListener {

	private BeanComic ComicData;
	private ArrayList<BeanComicSerial> ComicSerialData;
	/** 当前章节在ComicSerialData中的位置 **/
	private int position;
	/** 打开时定位的页 **/
	private int pageHistory;
	/**
	 * -1 means no page has been recorded yet, so the first onScroll with items always writes
	 * history.
	 */
	private int pageCurrent = -1;
	private ArrayList<BeanComicSet> picData = new ArrayList<BeanComicSet>();

	private ListView mListView;
	private ViewEmpty mViewEmpty;
	private View selectionLayout;
	private PicAdapter mAdapter;
	private Fragment_Choose_Selection fragChooseSelection;

	final private int MSG_GETDATA_ERR = 10;
	final private int MSG_GETDATA_SUCC = 11;

	/**
	 * Created on the main thread, so API callbacks hand their results here and the views are only
	 * touched from that thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GETDATA_ERR:
				mViewEmpty.showEmpty((String) msg.obj);
				break;
			case MSG_GETDATA_SUCC:
				mViewEmpty.hide();
				picData = (ArrayList<BeanComicSet>) msg.obj;
				// Resetting pageCurrent forces a history write for the new episode even if its
				// first visible index equals the previous one.
				pageCurrent = -1;
				mAdapter.notifyDataSetChanged();
				// pageHistory is 0 after an episode switch, so a newly chosen episode opens at the
				// top.
				mListView.setSelection(pageHistory);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comic_play);
		ComicData = (BeanComic) getIntent().getSerializableExtra("ComicData");
		ComicSerialData = (ArrayList<BeanComicSerial>) getIntent().getSerializableExtra("ComicSerialData");
		position = getIntent().getIntExtra("position", 0);
		pageHistory = getIntent().getIntExtra("pageHistory", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.listView_pic);
		mViewEmpty = (ViewEmpty) findViewById(R.id.mViewEmpty);
		selectionLayout = findViewById(R.id.selection_layout);
		mAdapter = new PicAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectionLayout.setVisibility(selectionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 记录阅读历史：集数(sort)和页
				if (totalItemCount > 0 && firstVisibleItem != pageCurrent) {
					pageCurrent = firstVisibleItem;
					// History is keyed by the comic id, and stores the current episode's sort and
					// the page index.
					DBHelperLookHistory.getInstance().addOrUpdate(ComicData.getDx_id(), ComicSerialData.get(position).getSort(), pageCurrent);
				}
			}
		});
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void OnClickListener(View v) {
				getData();// 重新获取
			}
		});
	}

	@Override
	public void initData() {
		fragChooseSelection = new Fragment_Choose_Selection();
		Bundle b = new Bundle();
		b.putBoolean("isNeedTopbar", true);
		b.putBoolean("isNeedChoose", false);
		b.putBoolean("isLightTheme", false);
		b.putInt("numColumns", 4);
		b.putSerializable("ComicData", ComicData);
		b.putSerializable("ComicSerialData", ComicSerialData);
		fragChooseSelection.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(R.id.selection_layout, fragChooseSelection, Fragment_Choose_Selection.TAG)
				.commitAllowingStateLoss();
		getData();
	}

	/**
	 * 获取当前章节图片：已缓存的读本地文件，否则请求接口
	 */
	private void getData() {
		String serial_id = ComicData.getDx_id();
		BeanComicSerial serial = ComicSerialData.get(position);
		fragChooseSelection.setCurrentSelectionSort(serial.getSort());
		BeanDownloadSelection down = DBHelperDownloadSelection.getInstance().selectSelectionSet(serial_id, serial.getSet_id());
		// Cached pictures are used only when the download record has status 3; any other status,
		// or no record, goes to the network.
		ArrayList<BeanComicSet> pics = down == null || down.getStatus() != 3 ? null
				: DBHelperComicPic.getInstance().selectComicPic(serial_id, serial.getSet_id());
		if (pics != null) {
			// Cached pictures go through the same message as network results, so both paths share
			// the display code.
			handler.sendMessage(handler.obtainMessage(MSG_GETDATA_SUCC, pics));
			return;
		}
		mViewEmpty.showProgress();
		Api_iCarton.queryEntityPlay(serial_id, serial.getSet_id(), new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_GETDATA_ERR, bean.getErrInfo()));
				} else {
					try {
						JSONObject json = new JSONObject(bean.getResult());
						handler.sendMessage(handler.obtainMessage(MSG_GETDATA_SUCC,
								ApiPublic.readJsonList(json.getJSONArray("items"), BeanComicSet.class)));
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(MSG_GETDATA_ERR, SoftApplication.getDefErrTips("数据异常：" + e.getMessage())));
					}
				}
			}
		});
	}

	@Override
	public void onSelectionItemClick(int position) {
		// The fragment's list is taken first because position refers to that list.
		ComicSerialData = fragChooseSelection.getComicSerialData();
		this.position = position;
		pageHistory = 0;
		// Clearing first removes the old episode's pictures while the new ones load.
		picData.clear();
		mAdapter.notifyDataSetChanged();
		selectionLayout.setVisibility(View.GONE);
		getData();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// Back hides a showing ad first, then the chooser, and only then leaves the screen.
		if (InterstitialAD.getInstance().isSpotShowing()) {
			InterstitialAD.getInstance().hideSpot();
		} else if (selectionLayout.getVisibility() == View.VISIBLE) {
			selectionLayout.setVisibility(View.GONE);
		} else {
			overridePendingTransitionFinish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		InterstitialAD.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		InterstitialAD.getInstance().onStop();
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picData == null ? 0 : picData.size();
		}

		@Override
		public Object getItem(int position) {
			return picData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView can be cast directly because this adapter only ever returns ImageViews.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(ActivityComicPlay.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			BeanComicSet bean = picData.get(position);
			int width = getResources().getDisplayMetrics().widthPixels;
			// The height keeps the picture's aspect ratio at screen width: a 1080-pixel screen and
			// an 800x1200 picture give 1080*1200/800 = 1620. A width of 0 falls back to a square.
			int height = bean.getWidth() > 0 ? width * bean.getHeight() / bean.getWidth() : width;
			iv.setLayoutParams(new AbsListView.LayoutParams(width, height));
			// The picture's url is loaded with Glide; on failure default_loadimage is shown.
			Glide.with(ActivityComicPlay.this).load(bean.getUrl()).error(R.drawable.default_loadimage).into(iv);
			return iv;
		}
	}
}
