/*
 * Shows a comic's chapters as a grid and lets the reader open a chapter or pick chapters to queue
 * for download, locking chapters beyond a free range behind an order check, an interstitial ad or
 * a payment. Chapters come from the fragment arguments or, when none were passed, from
 * Api_iCarton.querySet, after which getFreeSet fixes the free range and order status. Item clicks
 * are routed by part_free and payStatus: open chapters go to the host activity's
 * OnChooseClickListener, locked ones go through getOrderSeridSelection and pay. Payment runs
 * createOrder, then either an SMS pay answered by SmsPayReceiver or an Alipay task whose result
 * returns through handlerPay; success sets payStatus to 0 and redraws the grid. SelectionCacheData
 * is read from DBHelperDownloadSelection and updated by download events, and it marks chapters
 * already queued or downloaded.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.controller.InterstitialAD;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.DBHelperValidity;
import com.welrotro.cartoon.dialog.DialogPay;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.pay.alipay.PayResult;
import com.welrotro.pay.sms.SmsPay;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.ViewControlBtns;
import com.welrotro.view.ViewEmpty;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * @describe 选择章节
 */
public class Fragment_Choose_Selection extends BaseFragment implements
		DownloadEventHandle.InterfaceDownloadEvent, InterstitialAD.InterstitialADCallback {

	public final static String TAG = Fragment_Choose_Selection.class
			.getSimpleName();

	/**
	 * Set in onAttach only for the three known host activity types; for any other host it stays
	 * null, so every call site checks it first.
	 */
	private OnChooseClickListener onChooseClickListener;
	// 是否需要显示顶栏
	private boolean isNeedTopbar = false;
	// 是否需要选择
	private boolean isNeedChoose = false;
	// true为白色主题，false为深色主题
	private boolean isLightTheme = false;
	/**
	 * Replaced by the "numColumns" argument in onCreateView; it sets both the grid's column count
	 * and the cell size computed in initData.
	 */
	private int numColumns = 4;

	private TextView tvTitle;
	private ImageButton btnOrder;
	private ViewControlBtns mViewControlBtns;
	private ViewEmpty mViewEmpty;
	private GridView mListView;
	private SelectionAdapter mAdapter;
	private ArrayList<BeanComicSerial> ComicSerialData = new ArrayList<BeanComicSerial>();
	private BeanComic ComicData;
	/**
	 * Chapters whose sort lies in 1..part_free are free; getFreeSet recomputes it, except when a
	 * local validity record makes payStatus 0.
	 */
	private int part_free = 1;
	/**
	 * Comes from the order query's non-negative error code, or becomes 0 after a payment or a
	 * valid local record; any nonzero value locks chapters outside the free range, and a value of
	 * 3 also toasts payStatusTips on click.
	 */
	private int payStatus = 1; // 订购状态，0：不需要订购
	private String payStatusTips = ""; // 订购失败说明
	/**
	 * Compared with each chapter's sort, not its grid position, to highlight the chapter being
	 * read when not in choose mode; -1 matches no chapter.
	 */
	private int current_selection_sort = -1; // 选中的章节
	/**
	 * Holds chapter sort numbers, not grid positions, iterated in descending order by the
	 * comparator set in onCreateView.
	 */
	private TreeSet<Integer> choosePosition;
	/**
	 * Side length in pixels of each square chapter cell, computed in initData before the adapter
	 * is built.
	 */
	private int setHeight;
	private LayoutInflater inflater;
	/**
	 * Keyed by set_id; stays null until getDataSerial runs, and a key's presence means the chapter
	 * is already in the download table.
	 */
	HashMap<String, BeanDownloadSelection> SelectionCacheData; // 当前漫画章节缓存map

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ActivityComicPlay) {
			onChooseClickListener = (ActivityComicPlay) activity;
		} else if (activity instanceof ActivityComicInfo) {
			onChooseClickListener = (ActivityComicInfo) activity;
		} else if (activity instanceof ActivityChooseSelection) {
			onChooseClickListener = (ActivityChooseSelection) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		// The arguments must carry ComicData; a missing ComicSerialData leaves the list null,
		// which getDataSerial takes as the cue to fetch chapters from the server.
		isNeedTopbar = getArguments().getBoolean("isNeedTopbar");
		isNeedChoose = getArguments().getBoolean("isNeedChoose");
		isLightTheme = getArguments().getBoolean("isLightTheme");
		numColumns = getArguments().getInt("numColumns");
		ComicData = (BeanComic) getArguments().getSerializable("ComicData");
		ComicSerialData = (ArrayList<BeanComicSerial>) getArguments()
				.getSerializable("ComicSerialData");
		// 降序排列
		choosePosition = new TreeSet<Integer>(new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				// Puts larger sort numbers first, so a set holding 3, 10 and 7 iterates 10, 7, 3.
				return rhs - lhs;
			}
		});

		return initView(inflater, R.layout.fragment_choose_selection);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Ad setup needs an attached activity, so it runs here; the listener registered on the
		// shared InterstitialAD instance is removed in onDestroy so the instance does not call
		// back into a destroyed fragment.
		InterstitialAD.getInstance()
				.init(getActivity(), ComicData.getProduct_id());
		InterstitialAD.getInstance().regAdsEventListener(this);
	}

	@Override
	public void onDestroy() {
		InterstitialAD.getInstance().unRegAdsEventListener(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);

		// Download events and the SMS result receiver are registered only between onResume and
		// onPause; the pairing must stay symmetric because unregisterReceiver throws for a
		// receiver that is not registered.
		DownloadEventHandle.getInstance().regDownloadEventListener(this);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("SENT_SMS_ACTION");
		getActivity().registerReceiver(SmsPayReceiver, myIntentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);

		DownloadEventHandle.getInstance().unRegDownloadEventListener(this);

		getActivity().unregisterReceiver(SmsPayReceiver);
	}

	public int getFreePart() {
		return part_free;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public String getPayStatusTips() {
		return payStatusTips;
	}

	/**
	 * Requires the view to exist, since the private overload touches mViewControlBtns.
	 */
	public void setNeedChoose(boolean isNeedChoose) {
		this.isNeedChoose = isNeedChoose;
		setNeedChoose();
	}

	private void setNeedChoose() {
		if (isNeedChoose) {
			// The bar may start with another visibility, so it is made visible before show() is
			// called.
			if (mViewControlBtns.getVisibility() != View.VISIBLE)
				mViewControlBtns.setVisibility(View.VISIBLE);
			mViewControlBtns.show();
		} else {
			mViewControlBtns.hide();
		}
	}

	/**
	 * Decides from the bar's visibility rather than from isNeedChoose, so the flag is brought back
	 * in line with what is on screen.
	 */
	public void switchNeedChoose() {
		if (mViewControlBtns.getVisibility() != View.VISIBLE) {
			this.isNeedChoose = true;
			mViewControlBtns.show();
		} else {
			this.isNeedChoose = false;
			mViewControlBtns.hide();
		}
	}

	public ArrayList<BeanComicSerial> getComicSerialData() {
		return ComicSerialData;
	}

	/**
	 * 阅读时设置当前阅读章节显示
	 */
	public void setCurrentSelectionSort(int current_selection_sort) {
		// Redraws only when the chapter changes, so repeated calls with the same chapter during
		// reading do no work.
		if (this.current_selection_sort != current_selection_sort) {
			this.current_selection_sort = current_selection_sort;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		// Inflated without a parent, so layout params on the layout's root are not applied.
		View v = inflater.inflate(ResId, null);

		tvTitle = (TextView) v.findViewById(R.id.topbar_title);
		btnOrder = (ImageButton) v.findViewById(R.id.topbar_btn_order);
		mListView = (GridView) v.findViewById(R.id.listView_set);
		mViewControlBtns = (ViewControlBtns) v
				.findViewById(R.id.mViewControlBtns);
		mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);
		// The retry button reruns getDataSerial, which goes back to the server only while
		// ComicSerialData is still empty.
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void OnClickListener(View v) {
				getDataSerial();// 重新获取
			}
		});

		mListView.setNumColumns(numColumns);

		// Applies the isNeedChoose argument to the control bar as soon as the bar is found.
		setNeedChoose();

		View topbar = v.findViewById(R.id.topbar);
		View topbarLine = v.findViewById(R.id.topbar_line);
		if (isNeedTopbar) {
			topbar.setVisibility(View.VISIBLE);
			topbarLine.setVisibility(View.VISIBLE);
			tvTitle.setText(Common.doNullStr(ComicData.getName()));
		} else {
			topbar.setVisibility(View.GONE);
			topbarLine.setVisibility(View.GONE);
		}
		if (!isLightTheme) {
			mViewControlBtns.setThemeDark();
		}

		return v;
	}

	@Override
	public void initData() {
		// The light theme spreads the grid over the full screen width, the dark one over the
		// choose_selection_width dimension; both subtract numColumns + 1 gaps of
		// Common.getPixels(8) and divide by numColumns. For example, a 1080 px width, 4 columns
		// and a 24 px gap give (1080 - 5 * 24) / 4 = 240 px per cell.
		if (isLightTheme) {
			setHeight = (getResources().getDisplayMetrics().widthPixels - (numColumns + 1)
					* Common.getPixels(8))
					/ numColumns;
		} else {
			setHeight = (int) ((getResources().getDimension(
					R.dimen.choose_selection_width) - (numColumns + 1)
					* Common.getPixels(8)) / numColumns);
		}

		mAdapter = new SelectionAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the current order of ComicSerialData, which setOrder may have
				// reversed.
				BeanComicSerial bean = ComicSerialData.get(position);
				// In reading mode an already cached chapter opens at once, skipping the free-range
				// and payment checks below.
				if (!isNeedChoose && SelectionCacheData != null
						&& SelectionCacheData.containsKey(bean.getSet_id())) {
					if (onChooseClickListener != null)
						onChooseClickListener.onSelectionItemClick(position);
					return;
				}
				// A chapter is locked when its sort falls outside 1..part_free and an order is
				// still needed; with part_free 10 and payStatus 1, both chapter 11 and chapter 0
				// go to getOrderSeridSelection and are neither toggled nor opened here.
				if ((bean.getSort() < 1 || bean.getSort() > part_free)
						&& payStatus != 0) {
					if (payStatus == 3) {
						UtilToast.show(payStatusTips);
					}
					getOrderSeridSelection(position);
					return;
				}
				// In choose mode a tap on a cached chapter does nothing, so a chapter cannot be
				// queued twice.
				if (isNeedChoose) {
					// 选择模式
					if (SelectionCacheData == null
							|| !SelectionCacheData.containsKey(bean.getSet_id())) {

						if (choosePosition.contains(bean.getSort())) {
							choosePosition.remove(bean.getSort());
						} else {
							choosePosition.add(bean.getSort());
						}
						mAdapter.notifyDataSetChanged();

						// The left label becomes "取消全选" once the selection reaches part_free, the
						// count select-all would produce; the right button turns active whenever
						// anything is selected.
						if (choosePosition.size() >= part_free) {
							mViewControlBtns.setLeftText("取消全选");
							mViewControlBtns.setRightTextColor(getResources()
									.getColor(R.color.default_to_white));
						} else {
							mViewControlBtns.setLeftText("全选");
							mViewControlBtns.setRightTextColor(getResources()
									.getColor(choosePosition.size() > 0 ? R.color.default_to_white : R.color.text_grey));
						}
					}
				} else {
					// 阅读模式
					if (onChooseClickListener != null)
						onChooseClickListener.onSelectionItemClick(position);
				}
			}
		});
		// Clicks on the order button reach this fragment's onClick.
		btnOrder.setOnClickListener(this);

		// Both buttons start grey because nothing is selected yet.
		mViewControlBtns.setLeft("全选", getResources().getColor(
				R.color.text_grey));
		mViewControlBtns.setRight("开始缓存", getResources().getColor(
				R.color.text_grey));
		mViewControlBtns
				.setOnBtnsClickListener(new ViewControlBtns.OnBtnsClickListener() {
					@Override
					public void onClickRight() {
						onClickBtnStartCache();
					}

					@Override
					public void onClickLeft() {
						onClickBtnSelectAll();
					}
				});

		// Runs last so the adapter and listeners exist before data or the empty view are shown.
		getDataSerial();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOrder) {
			// The current order is read from the first two chapters: ascending becomes descending
			// with the inverse icon, anything else becomes ascending. With fewer than two chapters
			// there is nothing to reorder.
			if (ComicSerialData != null && ComicSerialData.size() > 1) {
				// 正序排列
				if (ComicSerialData.get(0).getSort() < ComicSerialData.get(1)
						.getSort()) {
					btnOrder.setImageResource(R.drawable.icon_left_order_inverse);
					setOrder(true);
				} else {
					btnOrder.setImageResource(R.drawable.icon_left_order);
					setOrder(false);
				}
			}
		}
	}

	/**
	 * Sorts ComicSerialData in place, so positions later passed to the listener, and the list
	 * returned by getComicSerialData, follow the new order.
	 */
	public void setOrder(final boolean isReverse) {
		if (ComicSerialData == null || ComicSerialData.size() == 0)
			return;
		Collections.sort(ComicSerialData, new Comparator<BeanComicSerial>() {
			@Override
			public int compare(BeanComicSerial lhs, BeanComicSerial rhs) {
				if (isReverse) {
					return rhs.getSort() - lhs.getSort();
				} else {
					return lhs.getSort() - rhs.getSort();
				}
			}
		});
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	public class SelectionAdapter extends BaseAdapter {

		private final class ViewHolder {
			private TextView set;
			private ImageView tag_free;
			private ImageView tag_cache;
		}

		/**
		 * Reassigned on each getView call and only read within that call.
		 */
		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return ComicSerialData == null ? 0 : ComicSerialData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_choose_selection, parent, false);
				holder.set = (TextView) convertView.findViewById(R.id.set);
				holder.tag_free = (ImageView) convertView
						.findViewById(R.id.tag_free);
				holder.tag_cache = (ImageView) convertView
						.findViewById(R.id.tag_cache);
				// Width and height are both set to setHeight so each cell is square.
				holder.set.getLayoutParams().width = holder.set
						.getLayoutParams().height = setHeight;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BeanComicSerial bean = ComicSerialData.get(position);
			holder.set.setText(bean.getSort() + "");
			if (isLightTheme) {
				// A cell is highlighted if its chapter is selected, or if it is the chapter being
				// read while not in choose mode, since && binds tighter than ||.
				if (choosePosition.contains(bean.getSort())
						|| current_selection_sort == bean.getSort()
						&& !isNeedChoose) {
					holder.set
							.setBackgroundResource(R.drawable.choose_selection_white_sel);
					holder.set.setTextColor(getResources().getColor(
							R.color.default_color));
				} else {
					holder.set
							.setBackgroundResource(R.drawable.choose_selection_white);
					holder.set.setTextColor(getResources().getColor(
							R.color.text_black));
				}
			} else {
				if (choosePosition.contains(bean.getSort())
						|| current_selection_sort == bean.getSort()
						&& !isNeedChoose) {
					holder.set
							.setBackgroundResource(R.drawable.choose_selection_black_sel);
					holder.set.setTextColor(getResources().getColor(
							R.color.default_color));
				} else {
					holder.set
							.setBackgroundResource(R.drawable.choose_selection_black);
					holder.set.setTextColor(getResources().getColor(
							R.color.white));
				}
			}

			// The free tag shows only for chapters outside 1..part_free while an order is still
			// needed.
			if (payStatus == 0 || (bean.getSort() >= 1
					&& bean.getSort() <= part_free)) {
				holder.tag_free.setVisibility(View.GONE);
			} else {
				holder.tag_free.setVisibility(View.VISIBLE);
			}

			if (SelectionCacheData != null
					&& SelectionCacheData.containsKey(bean.getSet_id())) {
				holder.tag_cache.setVisibility(View.VISIBLE);
				// A status of 3 draws ic_choose_selection_cache_ok; any other status draws
				// ic_choose_selection_cache.
				if (SelectionCacheData.get(bean.getSet_id()).getStatus() == 3) {
					holder.tag_cache
							.setImageResource(R.drawable.ic_choose_selection_cache_ok);
				} else {
					holder.tag_cache
							.setImageResource(R.drawable.ic_choose_selection_cache);
				}
			} else {
				// The transparent image is set before hiding so a recycled cell keeps no old icon.
				holder.tag_cache.setImageResource(R.drawable.trans);
				holder.tag_cache.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * 缓存全部章节
	 */
	public void cacheAllSet() {
		// Unlike select all, this queues every uncached chapter regardless of the free range, then
		// starts the download at once.
		choosePosition.clear();
		int part = ComicSerialData.size();
		// i runs from 1 to size and reads index i - 1, so every chapter is visited in list order.
		for (int i = 1; i <= part; i++) {
			if (SelectionCacheData == null
					|| !SelectionCacheData.containsKey(ComicSerialData
							.get(i - 1).getSet_id())) {
				choosePosition.add(ComicSerialData.get(i - 1).getSort());
			}
		}
		onClickBtnStartCache();
	}

	/**
	 * 全选按钮
	 */
	public void onClickBtnSelectAll() {
		// Does nothing outside choose mode or when there are no chapters.
		if (!isNeedChoose || ComicSerialData == null
				|| ComicSerialData.size() <= 0)
			return;
		// Clearing first means the cancel branch just leaves the selection empty.
		choosePosition.clear();
		if (TextUtils.equals(mViewControlBtns.getLeftText(), "取消全选")) {
			mViewControlBtns.setLeftText("全选");
			mViewControlBtns.setRightTextColor(getResources().getColor(
					R.color.text_grey));
		} else {
			int part;
			// part is min(size, part_free); for example, 30 chapters with part_free 10 selects the
			// uncached chapters with sort 1 to 10.
			if (ComicSerialData.size() < part_free) {
				part = ComicSerialData.size();
			} else {
				part = part_free;
			}
			for (BeanComicSerial bean : ComicSerialData) {
				if (bean.getSort() >= 1 && bean.getSort() <= part
						&& (SelectionCacheData == null
						|| !SelectionCacheData.containsKey(bean.getSet_id()))) {
					choosePosition.add(bean.getSort());
				}
			}
			mViewControlBtns.setLeftText("取消全选");
			mViewControlBtns.setRightTextColor(getResources().getColor(
					R.color.default_to_white));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 开始缓存按钮
	 */
	private void onClickBtnStartCache() {
		// An empty selection does nothing, which also makes cacheAllSet a no-op when every chapter
		// is already cached.
		if (choosePosition == null || choosePosition.size() == 0)
			return;
		// 获取已选中章节信息
		ArrayList<BeanComicSerial> data = new ArrayList<BeanComicSerial>();
		// Iterating ComicSerialData rather than the set keeps the chapters in the list's current
		// order.
		for (BeanComicSerial bean : ComicSerialData) {
			if (choosePosition.contains(bean.getSort()))
				data.add(bean);
		}

		// 加入缓存队列
		DBHelperDownloadSerial.getInstance().addTask(ComicData.getType(),
				ComicData.getDx_id());
		// The comic row is queued before its chapter rows, and then the download service is
		// started to work through the queue.
		DBHelperDownloadSelection.getInstance().addTask(ComicData.getDx_id(),
				data);
		UtilToast.show("已加入缓存队列");
		// 启动缓存服务
		getActivity().startService(
				new Intent(getActivity(), DownComicServer.class));

		// 刷新
		SelectionCacheData = DBHelperDownloadSelection.getInstance()
				.selectSelectionToMap(ComicData.getDx_id());
		// The map has just been reread, so newly queued chapters show the cache tag and can no
		// longer be selected; the selection is then emptied for the next pick.
		choosePosition.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取章节
	 */
	private void getDataSerial() {
		// The cache map is loaded before either branch so both paths draw cache tags.
		SelectionCacheData = DBHelperDownloadSelection.getInstance()
				.selectSelectionToMap(ComicData.getDx_id());
		if (ComicSerialData != null && ComicSerialData.size() > 0) {
			mViewEmpty.hide();
			getFreeSet();
			mAdapter.notifyDataSetChanged();
		} else {
			mViewEmpty.showProgress();
			// The request callback touches no views; it posts MSG_SERIAL_ERR with a text, or
			// MSG_SERIAL_SUCC with the parsed list, to handler, which updates the grid on its own
			// thread.
			Api_iCarton.querySet(ComicData.getDx_id(), new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					if (!bean.isSuccess()) {
						handler.sendMessage(handler.obtainMessage(
								MSG_SERIAL_ERR, bean.getErrInfo()));
					} else {
						try {
							JSONObject json = new JSONObject(bean.getResult());
							ArrayList<BeanComicSerial> data = ApiPublic
									.readJsonList(json.getJSONArray("items"),
											BeanComicSerial.class);
							// A null list from readJsonList shows the empty view with a no-data
							// text; a parse exception shows a default error text built from the
							// exception message.
							if (data == null) {
								handler.sendMessage(handler.obtainMessage(
										MSG_SERIAL_ERR, "没有数据哟~"));
							} else {
								handler.sendMessage(handler.obtainMessage(
										MSG_SERIAL_SUCC, data));
							}
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(
									MSG_SERIAL_ERR, SoftApplication
											.getDefErrTips("数据异常："
													+ e.getMessage())));
						}
					}
				}
			});
		}
	}

	/**
	 * 判断是否免费
	 */
	private void getOrderSerid() {
		Api_Fanfei.getOrderSerid(ComicData.getDx_id(), new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// A negative error code leaves payStatus and payStatusTips as they were, so
				// chapters outside the free range stay locked after a failed query.
				if (bean.getErrCode() >= 0) {
					payStatus = bean.getErrCode();
					payStatusTips = bean.getErrInfo();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 获取免费章节数
	 */
	private void getFreeSet() {
		boolean isValid = DBHelperValidity.getInstance().isValid(
				ComicData.getDx_id());
		// When the record is valid, part_free is not recomputed; payStatus 0 alone unlocks every
		// chapter.
		if (isValid) { // 本地缓存判断，免去订单判断
			payStatus = 0;
		} else {
			// A positive part_free from the comic is used as is; otherwise the free count is the
			// chapter count times UserPrefrences.getFreeSet(), truncated and raised to at least 1.
			// For example, 50 chapters at 0.2 give 10, while 3 chapters at 0.2 give 0.6, which
			// truncates to 0 and is raised to 1.
			if (ComicData.getPart_free() > 0) {
				part_free = ComicData.getPart_free();
			} else {
				part_free = (int) (ComicSerialData.size() * UserPrefrences
						.getFreeSet());
				if (part_free < 1)
					part_free = 1;
			}

			getOrderSerid();
		}
	}

	/**
	 * 章节接口界面命令
	 */
	public interface OnChooseClickListener {
		/**
		 * 点击某章节事件
		 * 
		 * @param position
		 */
		public void onSelectionItemClick(int position);
	}

	private static final int MSG_SERIAL_ERR = 11;
	private static final int MSG_SERIAL_SUCC = 12;
	/**
	 * Created without a looper argument, so it delivers on the thread that builds the fragment;
	 * request callbacks use it to reach that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SERIAL_ERR:
				mViewEmpty.showEmpty((String) msg.obj);
				break;
			case MSG_SERIAL_SUCC:
				mViewEmpty.hide();
				// Replaces the chapter list, then recomputes the free range from the new count
				// before redrawing.
				ComicSerialData = (ArrayList<BeanComicSerial>) msg.obj;

				getFreeSet();
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDownloadSelectionOver(String serial_id, String set_id) {
		// Events for other comics are ignored; for this comic, the row just read is added or
		// replaced in the map under its set_id.
		if (TextUtils.equals(this.ComicData.getDx_id(), serial_id)) {
			BeanDownloadSelection bean = DBHelperDownloadSelection
					.getInstance().selectSelectionSet(serial_id, set_id);
			if (bean != null) {
				// The map can still be null if getDataSerial has not run yet.
				if (SelectionCacheData == null)
					SelectionCacheData = new HashMap<String, BeanDownloadSelection>();
				SelectionCacheData.put(set_id, bean);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Per-picture and per-entity progress is not shown here; only a finished chapter redraws the
	 * grid.
	 */
	@Override
	public void onDownloadComicPicOver(String serial_id, String set_id, int size) {
	}

	@Override
	public void onDownloadComicEntity(String serial_id, String set_id,
			int sizeCount) {
	}

	@Override
	public void InterstitialAD_click() {
		// 刷新广告
		InterstitialAD.getInstance().initAdSdk(getActivity());
		// After an ad click, the chapter stored in adClickPosition is opened, unless the host is
		// ActivityComicInfo and is not in the foreground.
		if (onChooseClickListener != null
				&& (!(getActivity() instanceof ActivityComicInfo) || Common
						.isForeground(getActivity()
								.getClass()))) {
			onChooseClickListener.onSelectionItemClick(adClickPosition);
		}
	}

	@Override
	public void InterstitialAD_dismiss() {
	}

	@Override
	public void InterstitialAD_nodata() {
	}

	/**
	 * Set by pay just before an ad is shown, so the ad click callback knows which chapter to open;
	 * pay() leaves it at -1.
	 */
	private int adClickPosition;

	/**
	 * Asks the server whether this comic is ordered: error code 0 opens the chapter, any other
	 * code opens the pay dialog for it. The callback returns if the fragment has lost its
	 * activity, and it switches to the UI thread before touching the listener or dialogs.
	 */
	public void getOrderSeridSelection(final int position) {
		Api_Fanfei.getOrderSerid2(ComicData.getDx_id(), new ApiRequest() {
			@Override
			public void onResult(final BeanRequest bean) {
				if (getActivity() == null) // 页面已关闭
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bean.getErrCode() == 0) {
							if (onChooseClickListener != null) {
								onChooseClickListener
										.onSelectionItemClick(position);
							}
						} else {
							pay(position);
						}
					}
				});
			}
		});
	}

	/**
	 * Opens the pay dialog with no chapter, so the free-view button is never offered.
	 */
	public void pay() {
		pay(-1);
	}

	/**
	 * 订购选择框
	 * 
	 * @param position
	 *            广告点击去除购买标签处理
	 */
	public void pay(final int position) {
		final DialogPay dialog = new DialogPay(getActivity());
		dialog.setBtnClickListener(new DialogPay.ResultDialog() {
			@Override
			public void callback(boolean isBtnLeft, int type) {
				// Each side checks its own label because the labels depend on which button pair
				// was set below; "订购" with type 0 or 1 starts createOrder for that pay type, and
				// type 2 only shows a toast.
				if (isBtnLeft) {
					if (TextUtils.equals(dialog.getBtnLeft(), "免费看")) {
						// If no ad is ready, the SDK is reinitialised and the user is asked to tap
						// again; adClickPosition is kept for that retry.
						adClickPosition = position;
						// 调用展示广告。
						if (InterstitialAD.getInstance().isAdReady()) {
							InterstitialAD.getInstance().show();
						} else {
							InterstitialAD.getInstance().initAdSdk(
									getActivity());
							UtilToast
									.show("免费通道获取失败，请重新点击 \"免费看\" ");
						}
					} else if (TextUtils.equals(dialog.getBtnLeft(), "订购")) {
						if (type == 0) {
							createOrder(0);
						} else if (type == 1) {
							createOrder(1);
						} else if (type == 2) {
							UtilToast.show("微信支付，后续支持");
						}
					}
					dialog.dismiss();
				} else {
					if (TextUtils.equals(dialog.getBtnRight(), "免费看")) {
						adClickPosition = position;
						// 调用展示广告。
						if (InterstitialAD.getInstance().isAdReady()) {
							InterstitialAD.getInstance().show();
						} else {
							InterstitialAD.getInstance().initAdSdk(
									getActivity());
							UtilToast
									.show("免费通道获取失败，请重新点击 \"免费看\" ");
						}
					} else if (TextUtils.equals(dialog.getBtnRight(), "订购")) {
						if (type == 0) {
							createOrder(0);
						} else if (type == 1) {
							createOrder(1);
						} else if (type == 2) {
							UtilToast.show("微信支付，后续支持");
						}
					}
					dialog.dismiss();
				}
			}
		});
		String content = "《" + ComicData.getName() + "》";
		String tips = Common.double2string(ComicData.getPrice()) + "元/部"
				+ "，自订购时间起" + ComicData.getValidity() + "天内有效。";
		dialog.setContent(content, tips);
		// "免费看" replaces "取消" only when Common.isUseTelneTecSDK() is false, an order is still
		// needed, a chapter was given, both popup settings are on and the host is not
		// ActivityChooseSelection; only then is the ad context set to this activity.
		if (Common.isUseTelneTecSDK() == false && payStatus != 0 && position >= 0
				&& ConfigPrefrences.getAppContentIsPopup()
				&& ConfigPrefrences.isSwitchAllPopup()
				&& !(getActivity() instanceof ActivityChooseSelection)) {
			dialog.setBtnText("订购", "免费看");
			InterstitialAD.getInstance().setContext(getActivity());
		} else {
			dialog.setBtnText("取消", "订购");
		}

		dialog.show();
	}

	/**
	 * 短信支付提示
	 */
	private void smsPayTips(final String orderId) {
		// Without a known phone number, the dialog text falls back to a generic label.
		String phone = Common.getMsisdn();
		if (TextUtils.isEmpty(phone))
			phone = "电信手机";
		final DialogTips dialog = new DialogTips(getActivity());
		dialog.setData("《" + ComicData.getName() + "》", "你将使用" + phone + "话费支付"
				+ Common.double2string(ComicData.getPrice()) + "元", "取消",
				"确定");
		dialog.setBtnClickListener(new DialogTips.ResultDialog() {
			@Override
			public void resultOk() {
				// A false return from SmsPay fails at once; otherwise the progress dialog stays up
				// until SmsPayReceiver hides it.
				boolean status = SmsPay.getInstance().pay(ComicData.getPrice(),
						ComicData.getDx_id(), orderId);
				if (!status) {
					payFail();
				} else {
					showProgressDialog("短信支付中...");
				}
				dialog.dismiss();
			}

			@Override
			public void resultCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	BroadcastReceiver SmsPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress dialog from smsPayTips is hidden on every broadcast, success or not.
			hideProgressDialog();
			if (intent == null) {
				payFail();
			} else {
				// Only RESULT_OK counts as paid, and the serial_id extra from the broadcast, not
				// ComicData, is recorded as valid.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					String action = intent.getAction();
					String phoneNumber = intent.getStringExtra("phoneNumber");
					String serial_id = intent.getStringExtra("serial_id");
					double money = intent.getDoubleExtra("money", 0);
					Log.e("info", "收到短信收发的广播事件：" + action + "," + phoneNumber
							+ "," + serial_id + "," + money);

					paySucc(serial_id);
					break;
				default:
					payFail();
					break;
				}
			}
		}
	};

	/**
	 * 支付成功
	 */
	private void paySucc(String serial_id) {
		UtilToast.show("订购成功");
		// Storing the validity period lets getFreeSet later see the comic as valid without a
		// server order query.
		DBHelperValidity.getInstance().addTask(serial_id, ComicData.getValidity());
		payStatus = 0;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 支付失败
	 */
	private void payFail() {
		payFail("订购失败，请稍候重试！");
	}

	/**
	 * 支付失败
	 */
	private void payFail(String errInfo) {
		// Returns if the fragment has lost its activity, since the dialog needs one.
		if (getActivity() == null)
			return;
		final DialogTips dialog = new DialogTips(getActivity());
		dialog.setData(null, errInfo, "返回", "重新订购");
		dialog.setBtnClickListener(new DialogTips.ResultDialog() {
			@Override
			public void resultOk() {
				// Retrying calls pay() with no chapter.
				pay();
				dialog.dismiss();
			}

			@Override
			public void resultCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 创建支付订单
	 */
	private void createOrder(final int pay_type) {
		// The progress dialog stays up until handlerPay receives a create-order result.
		showProgressDialog("订单创建中...");
		Api_Fanfei.createOrder(ComicData, pay_type, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
				} else {
					try {
						// The result is parsed as JSON for both pay types, so an unparsable result
						// reports an error even for SMS orders, which take their order id from
						// getData.
						JSONObject json = new JSONObject(bean.getResult());
						if (pay_type == 0) {
							JSONObject json2 = (JSONObject) bean.getData();
							String orderId = json2.getString("orderId");
							if (TextUtils.isEmpty(orderId)) {
								handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
							} else {
								// arg1 carries the pay type and obj carries the order id or pay
								// sign, which handlerPay uses to choose SMS or Alipay.
								handlerPay.sendMessage(handler.obtainMessage(
										MSG_CREATEORDER_SUCC, pay_type, 0,
										orderId));
							}
						} else if (pay_type == 1) {
							if (json.isNull("paySign")) {
								handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
							} else {
								String paySign = json.getString("paySign");
								if (TextUtils.isEmpty(paySign)) {
									handlerPay
											.sendEmptyMessage(MSG_CREATEORDER_ERR);
								} else {
									handlerPay.sendMessage(handler
											.obtainMessage(MSG_CREATEORDER_SUCC,
													pay_type, 0, paySign));
								}
							}
						} else {
							handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
						}
					} catch (Exception e) {
						handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
					}
				}
			}
		});
	}

	/**
	 * 订单创建失败
	 */
	private static final int MSG_CREATEORDER_ERR = 21;
	/**
	 * 订单创建成功
	 */
	private static final int MSG_CREATEORDER_SUCC = 22;

	/**
	 * 支付宝支付
	 */
	private static final int MSG_ALIPAY = 23;

	/**
	 * Handles create-order results and Alipay results on the fragment's thread, so dialogs are
	 * only opened from there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handlerPay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CREATEORDER_ERR:
				hideProgressDialog();
				payFail();
				break;
			case MSG_CREATEORDER_SUCC:
				hideProgressDialog();
				String data = (String) msg.obj;
				// Pay type 0 asks for SMS confirmation with the order id, type 1 starts Alipay
				// with the sign, and type 2 does nothing.
				if (msg.arg1 == 0) {
					smsPayTips(data);
				} else if (msg.arg1 == 1) {
					alipay(data);
				} else if (msg.arg1 == 2) {
				}
				break;
			case MSG_ALIPAY:
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// Both "9000" and "8000" are treated as paid; any other status shows the failure
				// dialog with that status in the text.
				if (TextUtils.equals(resultStatus, "9000")) {
					paySucc(ComicData.getDx_id());
				} else if (TextUtils.equals(resultStatus, "8000")) {
					paySucc(ComicData.getDx_id());
				} else {
					payFail("支付宝订购失败：" + resultStatus);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 支付宝支付
	 * 
	 * @param payInfo
	 */
	private void alipay(final String payInfo) {
		// PayTask.pay is called on a new thread rather than the UI thread, and its result string
		// is handed back to handlerPay as MSG_ALIPAY.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(getActivity());
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = MSG_ALIPAY;
				msg.obj = result;
				handlerPay.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
