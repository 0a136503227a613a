/*
 * Builds the home screen: a pull-to-refresh list whose header holds an image slider, an ad banner,
 * a search button and a panel for the current comic, and whose rows are comic categories.
 * `getData` asks `Api_Fanfei.queryMain` for the home data and parses it into the shared fields
 * `BannerList`, `ComicData` and `ClassList`, storing the app config. Each parsed part posts its
 * own message to `handler`, which updates only that part of the screen. `initData` must create
 * `mAdapter` before the list messages arrive, because `handler` calls it. `initBanner` swaps
 * between two ad SDKs depending on `Common` and the stored config.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanAppContent;
import com.welrotro.cartoon.bean.BeanBanner;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanHomeClass;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.DXBPrefrences;
import com.welrotro.cartoon.ui.adapter.AdapterRecommGrid;
import com.welrotro.cartoon.ui.adapter.AdapterRecommList;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.ui.web.ActivityWeb;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.CarlListView;
import com.welrotro.view.FullGridView;
import com.welrotro.view.ViewCartoonHead1;
import com.welrotro.view.ViewEmpty;
import com.welrotro.view.ViewPageAd;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.analytics.MobclickAgent;
import com.telnetec.ads.adview.BannerADListener;

import java.util.ArrayList;

import org.json.JSONObject;

import tj.zl.op.AdManager;

public class Fragment_Home_Main extends BaseFragment {

	public static final String TAG = Fragment_Home_Main.class.getSimpleName();

	private CarlListView mListView;

	private Adapter mAdapter;

	private ViewEmpty mViewEmpty;

	private ViewPageAd mSliderPic;

	/** 当前的动漫信息 */
	private BeanComic ComicData;

	/** 幻灯片的数据 */
	private ArrayList<BeanBanner> BannerList = new ArrayList<BeanBanner>();

	/** 动漫list的数据 */
	private ArrayList<BeanHomeClass> ClassList = new ArrayList<BeanHomeClass>();

	/** 当前漫画信息头部面板 */
	private ViewCartoonHead1 mComicInfo;

	/** WeiYi横幅广告 */
	private com.telnetec.ads.adview.BannerView mWYBannerView;
	/** 广点通横幅广告 */
	private BannerView mGDTBannerView;

	private LayoutInflater inflater;

	private ViewGroup bannerContainer;

	// 列表显示方式：0：Grid，1：List
	private int listShowType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// If the resource is not an integer, the exception is swallowed and the grid default of 0
		// stays.
		try {
			listShowType = Integer.valueOf(getResources().getString(
					R.string.home_list_style));
		} catch (Exception e) {

		}
		return initView(inflater, R.layout.fragment_home_main);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroyView() {
		// Only the banner of the SDK that is currently in use is released here; the container is
		// emptied first so the view is detached before it is destroyed.
		if (Common.isUseTelneTecSDK()) {
			if (mWYBannerView != null) {
				bannerContainer.removeAllViews();
				mWYBannerView.destroy();
				mWYBannerView = null;
			}
		} else {
			if (mGDTBannerView != null) {
				bannerContainer.removeAllViews();
				mGDTBannerView.destroy();
				mGDTBannerView = null;
			}
		}
		super.onDestroyView();
	}

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater, int resId) {
		// Builds the list header (slider, banner slot, search button and comic panel) and a
		// footer, and wires the refresh and retry actions to a forced `getData`.
		View v = inflater.inflate(resId, null);

		mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void OnClickListener(View v) {
				getData(true);
			}
		});

		mListView = (CarlListView) v.findViewById(R.id.mlistview);

		View vHead = inflater.inflate(R.layout.listview_home_head, null);

		// 初始化幻灯片
		mSliderPic = (ViewPageAd) vHead.findViewById(R.id.slider);
		bannerContainer = (ViewGroup) vHead.findViewById(R.id.bannerContainer);
		// 初始化横幅广告
		initBanner();
		// When the view is rebuilt while `BannerList` is still filled, this message refills the
		// slider at once; on a first load the list is empty and the handler case does nothing.
		handler.sendEmptyMessage(MSG_BANNER_SUCC);

		mComicInfo = (ViewCartoonHead1) vHead
				.findViewById(R.id.current_cartoon_info);

		vHead.findViewById(R.id.btn_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								ActivitySearch.class));
						getActivity().overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});

		// 初始化动漫信息
		initDataComicInfo();

		// 动漫信息面板点击事件
		mComicInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel can be visible only after a product was parsed, but this guard keeps a
				// click from sending a null comic.
				if (ComicData == null) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						ActivityComicInfo.class);
				intent.putExtra("ComicData", ComicData);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		// 横幅的监听
		mSliderPic
				.setImageOnClickListener(new ViewPageAd.imageOnClickListener() {
					@Override
					public void addOnClickListener(int index, String tag) {
						// The slider index is checked against `BannerList`, since the list can be
						// replaced by a later load while the slider still shows older images.
						if (index < 0 || index >= BannerList.size()) {
							return;
						}
						BeanBanner bean = BannerList.get(index);
						// A `dest_type` of 1 opens the comic page and 2 opens the web page with
						// `dest_id` as its URL; any other type makes the click do nothing.
						if (bean.getDest_type() == 1) {
							startComicPage(ActivityComicInfo.class, new BeanComic(bean));
						} else if (bean.getDest_type() == 2) {
							Intent intent = new Intent(getActivity(),
									ActivityWeb.class);
							intent.putExtra("title",
									Common.doNullStr(bean.getName()));
							intent.putExtra("mImageUrl",
									ApiPublic.getImageUrl(bean.getPic_name()));
							intent.putExtra("isShowShare", true);
							intent.putExtra("url", bean.getDest_id());
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_right_in,
									R.anim.slide_left_out);
						}
					}
				});

		// 初始化header
		mListView.addHeaderView(vHead);
		// 初始化footer
		View vFooter = inflater.inflate(R.layout.listview_home_footer, null);
		vFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri
						.parse("http://www.icartoons.cn/index.php?m=client&c=index&a=channel_app&id=10347");
				i.setData(u);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		mListView.addFooterView(vFooter);
		// 下拉刷新
		mListView
				.setonRefreshListener(new CarlListView.OnRefreshListener() {
					public void onRefresh() {
						getData(true);
					}
				});

		return v;
	}

	@Override
	public void initData() {

		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);

		if (ClassList == null || ClassList.size() <= 0 || BannerList == null
				|| BannerList.size() <= 0 || ComicData == null) {
			getData(false);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Messages come in error/success pairs, one pair for each part of the home data, so that each
	 * part can fail on its own.
	 */
	private final int MSG_GETDATA_ERR = 10;
	private final int MSG_GETDATA_SUCC = 11;

	private final int MSG_BANNER_ERR = 12;
	private final int MSG_BANNER_SUCC = 13;

	private final int MSG_OPUS_ERR = 14;
	private final int MSG_OPUS_SUCC = 15;

	private final int MSG_PRODUCT_ERR = 16;
	private final int MSG_PRODUCT_SUCC = 17;

	/**
	 * UI changes from the request callback go through this handler, so they run on the thread that
	 * created it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETDATA_ERR:
				mViewEmpty.showEmpty((String) msg.obj);
				mListView.setVisibility(View.GONE);
				break;
			case MSG_GETDATA_SUCC:
				mViewEmpty.hide();
				mListView.setVisibility(View.VISIBLE);
				// After a successful load, the ad banner is rebuilt, because the config stored
				// from `appContent` may have turned it on or off.
				initBanner();
				break;
			case MSG_BANNER_ERR:
				mSliderPic.setVisibility(View.GONE);
				break;
			case MSG_BANNER_SUCC:
				if (BannerList != null && BannerList.size() > 0) {
					mSliderPic.setVisibility(View.VISIBLE);
					String[] imgs = new String[BannerList.size()];
					int z = 0;
					for (BeanBanner b : BannerList) {
						imgs[z++] = b.getPic_name();
					}
					mSliderPic.setData(imgs);
					// With more than one image the slider turns every 5 × 1000 = 5000 ms; with one
					// image 0 is passed and it stays still.
					mSliderPic.startScroll(imgs.length > 1 ? 5 * 1000 : 0);
				}
				break;
			case MSG_OPUS_ERR:
				// On a missing `opus` section the old categories are cleared, so the list does not
				// keep stale rows.
				ClassList.clear();
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_OPUS_SUCC:
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_PRODUCT_ERR:
				mComicInfo.setVisibility(View.GONE);
				break;
			case MSG_PRODUCT_SUCC:
				// The panel is refilled on every product result, so it shows the comic a click opens.
				initDataComicInfo();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化横幅广告
	 */
	private void initBanner() {
		// The banner of an earlier load is released before it is replaced or cleared.
		if (mWYBannerView != null) {
			mWYBannerView.destroy();
			mWYBannerView = null;
		}
		if (mGDTBannerView != null) {
			mGDTBannerView.destroy();
			mGDTBannerView = null;
		}
		// The config from the last `appContent` can turn the banner off; the container is then
		// emptied, so no old ad remains on screen.
		if (!ConfigPrefrences.getAppContentIsBanner()) {
			if (bannerContainer != null) {
				bannerContainer.removeAllViews();
			}
			return;
		}

		if (Common.isUseTelneTecSDK()) {
			mWYBannerView = new com.telnetec.ads.adview.BannerView(getActivity());
			mWYBannerView.setADListener(new BannerADListener() {

				@Override
				public void onADShow() {
				}

				@Override
				public void onADClosed() {
				}

				@Override
				public void onADReceive() {
				}

				@Override
				public void onADRequest() {
				}

				@Override
				public void onADClicked() {
				}

				@Override
				public void onNoAD(int arg0) {
				}
			});
			bannerContainer.removeAllViews();
			bannerContainer.addView(mWYBannerView);
			mWYBannerView.showAds();
		} else {
			// The second SDK runs only when the `is_home_use_gdt` resource equals "1" and both ids
			// from the config are non-empty.
			if (!TextUtils.equals(SoftApplication.getContext().getString(
					R.string.is_home_use_gdt), "1")) {
				return;
			}
			String appid = ConfigPrefrences.getGdt_appid();
			String posid = ConfigPrefrences.getGdt_bannerid();
			if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(posid)) {
				if (bannerContainer != null) {
					bannerContainer.removeAllViews();
				}
				return;
			}
			mGDTBannerView = new BannerView(getActivity(), ADSize.BANNER,
					appid, posid);
			mGDTBannerView.setRefresh(10);
			mGDTBannerView.setADListener(new AbstractBannerADListener() {

				@Override
				public void onNoAD(int arg0) {
				}

				@Override
				public void onADReceiv() {
				}

				@Override
				public void onADClicked() {
					// An ad click is reported with the current comic's product id, or 0 when no
					// comic has been loaded.
					Api_Fanfei
							.clickAD(1, ComicData == null ? 0 : ComicData.getProduct_id(), 1, TAG, null);
				}
			});
			bannerContainer.removeAllViews();
			bannerContainer.addView(mGDTBannerView);
			mGDTBannerView.loadAD();
		}

	}

	/**
	 * 初始化当前动漫信息
	 */
	private void initDataComicInfo() {
		// For a comic with `part_all` 0 and `part_end` 12 the state reads "更新至12集" (updated to
		// episode 12); for any other `part_all` it reads "全12集" (all 12 episodes).
		if (ComicData == null) {
			mComicInfo.setVisibility(View.GONE);
		} else {
			mComicInfo.setVisibility(View.VISIBLE);
			String state = ComicData.getPart_all() == 0 ? "更新至"
					+ ComicData.getPart_end() + "集" : "全" + ComicData.getPart_end()
					+ "集";
			mComicInfo.setData(ApiPublic.getImageUrl(ComicData.getCover()),
					ComicData.getName(), state, ComicData.getDescribe());
		}
	}

	/**
	 * 获取数据
	 */
	private void getData(boolean isForce) {
		// The full-screen progress view shows only when no categories are loaded; on a pull
		// refresh the current list stays visible.
		if (ClassList == null || ClassList.size() == 0) {
			mViewEmpty.showProgress();
			mListView.setVisibility(View.GONE);
		} else {
			mViewEmpty.hide();
		}

		Api_Fanfei.queryMain(isForce, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				mListView.onRefreshComplete();
				// On failure the error text from the request goes to the empty view, which hides
				// the list and offers the retry button.
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_GETDATA_ERR,
							bean.getErrInfo()));
					return;
				}

				try {
					// The sections are parsed in a fixed order: slider, current comic, categories,
					// app config. Messages for the sections parsed before an exception stay
					// queued, and the error message sent after them hides the list.
					JSONObject json = (JSONObject) bean.getData();
					if (!json.isNull("gdimg")) {
						BannerList = ApiPublic
								.readJsonList(json.getJSONArray("gdimg"),
										BeanBanner.class);
						if (BannerList == null
								|| BannerList.size() == 0) {
							handler.sendEmptyMessage(MSG_BANNER_ERR);
						} else {
							// 成功
							handler.sendEmptyMessage(MSG_BANNER_SUCC);
						}
					} else {
						handler.sendEmptyMessage(MSG_BANNER_ERR);
					}

					// 解析当前正在更新的动漫数据
					if (!json.isNull("product")) {
						ComicData = ApiPublic.readJson(
								json.getJSONObject("product"), BeanComic.class);
						handler.sendEmptyMessage(MSG_PRODUCT_SUCC);
						// Only fresh network data is saved as the current comic and added to the
						// serial database; cached results just fill the screen.
						if (!bean.isCache()) {
							DXBPrefrences.setCurrent(ComicData);
							DBHelperSerial.getInstance().addTask(ComicData);
						}
					} else {
						handler.sendEmptyMessage(MSG_PRODUCT_ERR);
					}

					if (!json.isNull("opus")) {
						ClassList = ApiPublic
								.readJsonList(json.getJSONArray("opus"),
										BeanHomeClass.class);
						ArrayList<BeanComic> bc = new ArrayList<BeanComic>();
						for (BeanHomeClass b : ClassList) {
							bc.addAll(b.getProList());
						}
						handler.sendEmptyMessage(MSG_OPUS_SUCC);
					} else {
						handler.sendEmptyMessage(MSG_OPUS_ERR);
					}

					// 解析应用设置
					if (!json.isNull("appContent")) {
						BeanAppContent appContent = ApiPublic
								.readJson(json.getJSONObject("appContent"),
										BeanAppContent.class);
						ConfigPrefrences.setAppContent(appContent);
						// The ad SDKs are set up only after the new config is stored, since they
						// read their ids from it.
						initAds();
					}

					// 成功
					handler.sendEmptyMessage(MSG_GETDATA_SUCC);
				} catch (Exception e) {
					// 失败
					handler.sendMessage(handler.obtainMessage(
							MSG_GETDATA_ERR,
							SoftApplication.getDefErrTips("数据异常："
									+ e.getMessage())));
				}
			}
		});
	}

	/**
	 * 广告
	 */
	private void initAds() {
		/** 接入有米广告 */
		boolean isEnableYoumiLog = TextUtils.equals(getString(R.string.ads_type), "4")?true:false;
		AdManager.getInstance(getActivity()).init(ConfigPrefrences.getYoumi_appid(),
				ConfigPrefrences.getYoumi_popupid(), false,
				isEnableYoumiLog);
		
		/** 接入百度广告 */
		AdView.setAppSid(getActivity(), ConfigPrefrences.getBaidu_appid());
		
		/** Google Admob */
		String admob_appid=ConfigPrefrences.getAdmob_appid();
		// AdMob is initialized only when an app id is set in the config.
		if (!TextUtils.isEmpty(admob_appid)) {
			MobileAds.initialize(getActivity(), admob_appid);
		}
	}

	/**
	 * Each row is one category from `ClassList`: a title, a subtitle, a "more" button and an inner
	 * grid of that category's comics.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ClassList == null ? 0 : ClassList.size();
		}

		@Override
		public Object getItem(int position) {
			// `getItem` and `getItemId` are unused, because the click handlers capture each row's
			// `BeanHomeClass` directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Row views are reused through the `ViewHolder` tag, so every field is set again below
			// for the new position.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.listview_home, parent,
						false);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				holder.btn_more = (TextView) convertView
						.findViewById(R.id.btn_more);
				holder.sub_name = (TextView) convertView.findViewById(R.id.sub_name);
				holder.mGridView = (FullGridView) convertView
						.findViewById(R.id.mgridview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BeanHomeClass bean = ClassList.get(position);
			holder.tvTitle.setText(Common.doNullStr(bean.getName()));
			holder.sub_name.setText(Common.doNullStr(bean.getSub_name()));

			holder.btn_more.setVisibility(View.VISIBLE);
			holder.btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							ActivityRecommMore.class);
					i.putExtra("channel_id", bean.getChannel_id());
					i.putExtra("title", Common.doNullStr(bean.getName()));
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});

			// List mode uses one column with `AdapterRecommList` and passes 4; grid mode uses
			// three columns with `AdapterRecommGrid` and passes 6.
			if (listShowType == 1) {
				holder.mGridView.setNumColumns(1);
				holder.mGridView.setAdapter(new AdapterRecommList(
						getActivity(), 4, bean.getProList()));
			} else {
				holder.mGridView.setNumColumns(3);
				holder.mGridView.setAdapter(new AdapterRecommGrid(
						getActivity(), 6, bean.getProList()));
			}

			holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					Intent intent = new Intent(getActivity(),
							ActivityComicInfo.class);
					// The clicked index is looked up in the category's full product list, the same
					// list the inner adapter was given.
					intent.putExtra("ComicData", bean.getProList().get(index));
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});

			return convertView;
		}

		private final class ViewHolder {
			private TextView sub_name;
			private TextView tvTitle;
			private TextView btn_more;
			private FullGridView mGridView;
		}

	}

}
