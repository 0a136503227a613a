/*
 * Shows one comic's detail screen: a header with cover, title, author and episode count, an
 * expandable description, an optional banner ad, and an episode grid in a
 * Fragment_Choose_Selection that holds the episode list. Reading history from DBHelperLookHistory,
 * keyed by serial_id, sets the read button's label and picks which episode and page to open. Both
 * the header's read button and an episode tap reported through onSelectionItemClick go through
 * getDataAndJumpToPlay, which checks the position against the fragment's list before starting
 * ActivityComicPlay. The interstitial ad singleton is given this screen's pause, stop and destroy
 * calls.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.controller.InterstitialAD;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewCartoonHead2;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;

/**
 * 漫画详情页
 */
public class ActivityComicInfo extends BaseActivity implements Fragment_Choose_Selection.OnChooseClickListener {

	/** 当前漫画数据 **/
	private BeanComic ComicData;
	/**
	 * Copied from ComicData's dx id in onCreate and used as the key for every history lookup on
	 * this screen.
	 */
	private String serial_id;

	final private int MSG_JUMP_PLAY = 11;

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private Fragment_Choose_Selection fragChooseSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comic_info);
		ComicData = (BeanComic) getIntent().getSerializableExtra("ComicData");
		serial_id = ComicData.getDx_id();
		super.onCreate(savedInstanceState);
		super.initActionbar();
	}

	@Override
	public void onResume() {

		// Reread on each resume, so coming back from playback shows the episode last reached
		// rather than the one stored when the screen opened.
		BeanLookHistory his = DBHelperLookHistory.getInstance().selectBySerialId(serial_id);
		mComicInfo.setBtnRead(his == null ? "免费试看" : "续看" + his.getSelection_current() + "集");

		super.onResume();
	}

	private ImageView imgFold;
	private TextView tvDes;
	private ViewCartoonHead2 mComicInfo;
	private Button btnOrder;
	private Button btnDownload;

	@Override
	public void initView() {

		mComicInfo = (ViewCartoonHead2) findViewById(R.id.current_cartoon_info);
		tvDes = (TextView) findViewById(R.id.info_tv_des);
		imgFold = (ImageView) findViewById(R.id.info_ic_fold);
		btnOrder = (Button) findViewById(R.id.btn_order);
		btnDownload = (Button) findViewById(R.id.btn_menu_download);
		bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
		tvDes.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnDownload.setOnClickListener(this);

		mComicInfo.setOnBtnClickListener(new ViewCartoonHead2.OnBtnClickListener() {

			@Override
			public void read(int position) {
				// History is read at tap time, not cached, so progress saved by an earlier
				// playback is used.
				BeanLookHistory his = DBHelperLookHistory.getInstance().selectBySerialId(serial_id);
				// 倒序时列表已反转：找历史集数（无历史为第1集）在列表中的位置
				int sort = his == null ? 1 : his.getSelection_current();
				ArrayList<BeanComicSerial> sets = fragChooseSelection == null ? null : fragChooseSelection.getComicSerialData();
				// Stays -1 when no episode has the wanted sort value or the list is not loaded,
				// and getDataAndJumpToPlay then shows the not-found toast. If several entries
				// share a sort value, the last one wins. Example: a reversed list with sorts
				// 5,4,3,2,1 and history at episode 2 gives index 3.
				int index = -1;
				for (int i = 0; sets != null && i < sets.size(); i++) {
					if (sets.get(i).getSort() == sort)
						index = i;
				}
				// Without history the episode opens at page 0; with history the saved page inside
				// that episode is restored.
				if (his == null) {
					getDataAndJumpToPlay(index, 0);
				} else {
					getDataAndJumpToPlay(index, his.getPage_current());
				}
			}

			@Override
			public void download() {
				// Does nothing until the fragment has a non-empty episode list.
				if (fragChooseSelection == null || fragChooseSelection.getComicSerialData() == null || fragChooseSelection.getComicSerialData().size() == 0) {
				} else {
					// Pay status 0 caches every episode at once; any other status sends the user
					// to payment instead.
					if (fragChooseSelection.getPayStatus() == 0) {
						// 免费的直接缓存
						fragChooseSelection.cacheAllSet();
					} else {
						// 没有付费标识，直接跳转到付费
						fragChooseSelection.pay();
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		// The fragment must exist before initDataComicInfo runs, because that method passes the
		// history episode to it.
		showSet();
		initBanner();
		initDataComicInfo();
	}

	private ViewGroup bannerContainer;

	private BannerView mGDTBannerView;

	private void initBanner() {
		// The banner is built only when config enables it, the other ad SDK is not in use and both
		// ids are non-empty; otherwise mGDTBannerView stays null and onDestroy skips the release.
		if (ConfigPrefrences.getAppContentIsBanner() && !Common.isUseTelneTecSDK()) {
			String gdt_appid = ConfigPrefrences.getGdt_appid();
			String gdt_bannerid = ConfigPrefrences.getGdt_bannerid();
			if (!TextUtils.isEmpty(gdt_appid) && !TextUtils.isEmpty(gdt_bannerid)) {
				mGDTBannerView = new BannerView(this, ADSize.BANNER, gdt_appid, gdt_bannerid);
				mGDTBannerView.setRefresh(10);
				mGDTBannerView.setADListener(new AbstractBannerADListener() {
					@Override
					public void onNoAD(int paramInt) {
					}

					@Override
					public void onADReceiv() {
					}

					@Override
					public void onADClicked() {
						// Each banner click is reported with this comic's product id and this
						// class's simple name.
						Api_Fanfei.clickAD(1, ComicData.getProduct_id(), 1, ActivityComicInfo.class.getSimpleName(), null);
					}

				});
				bannerContainer.addView(mGDTBannerView);
				mGDTBannerView.loadAD();
			}
		}
	}

	private void initDataComicInfo() {
		if (ComicData == null) {
			mComicInfo.setVisibility(View.GONE);
		} else {
			tvDes.setText(ComicData.getDescribe());

			// 历史标记
			BeanLookHistory his = DBHelperLookHistory.getInstance().selectBySerialId(serial_id);
			mComicInfo.setBtnRead(his == null ? "免费试看" : "续看" + his.getSelection_current() + "集");

			mComicInfo.setVisibility(View.VISIBLE);
			// A Part_all of 0 marks the comic as still running. Example: with part_end 12, the
			// label reads "updated to 12" when part_all is 0 and "all 12" otherwise.
			mComicInfo.setData(ApiPublic.getImageUrl(ComicData.getCover()),// 封面
					ComicData.getName(),// 漫画名
					"作者：" + ComicData.getAuthor(),// 作者
					ComicData.getPart_all() == 0 ? "更新至" + ComicData.getPart_end() + "集" : "全" + ComicData.getPart_end() + "集");

			// Passes the last-read episode's sort value to the grid fragment created by showSet.
			if (fragChooseSelection != null && his != null) {
				fragChooseSelection.setCurrentSelectionSort(his.getSelection_current());
			}
		}
	}

	private void showSet() {
		// A new fragment replaces whatever is in selection_layout under its TAG. Its arguments
		// hide the top bar and choose mode, select the light theme and five columns, and give it
		// this comic so it can load the episode list.
		fragChooseSelection = new Fragment_Choose_Selection();
		Bundle b = new Bundle();
		b.putBoolean("isNeedTopbar", false);
		b.putBoolean("isNeedChoose", false);
		b.putBoolean("isLightTheme", true);
		b.putInt("numColumns", 5);
		b.putSerializable("ComicData", ComicData);
		fragChooseSelection.setArguments(b);

		getSupportFragmentManager().beginTransaction().replace(R.id.selection_layout, fragChooseSelection, Fragment_Choose_Selection.TAG)
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v == tvDes) {
			// A line count of 2 is read as collapsed, so the tap expands to effectively unlimited
			// lines; any other count collapses back to two lines, and the icon flips to match.
			if (tvDes.getLineCount() == 2) {
				tvDes.setMaxLines(999);
				imgFold.setImageResource(R.drawable.ic_shrinkage);
			} else {
				tvDes.setMaxLines(2);
				imgFold.setImageResource(R.drawable.ic_unfold);
			}
		} else if (v == btnOrder) {// 正逆序
			if (fragChooseSelection == null || fragChooseSelection.getComicSerialData() == null || fragChooseSelection.getComicSerialData().size() == 0) {
			} else {
				// The button's own text holds the current order: the forward label switches to
				// reverse and calls setOrder(true), and the reverse label switches back with
				// setOrder(false).
				if (TextUtils.equals(btnOrder.getText().toString(), "正序")) {
					btnOrder.setText("倒序");
					btnOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_order_inverse, 0, 0, 0);
					fragChooseSelection.setOrder(true);
				} else {
					btnOrder.setText("正序");
					btnOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_order, 0, 0, 0);
					fragChooseSelection.setOrder(false);
				}
			}
		} else if (v.getId() == R.id.btn_menu_download) {
			if (fragChooseSelection == null || fragChooseSelection.getComicSerialData() == null || fragChooseSelection.getComicSerialData().size() == 0) {
			} else {
				// Toggles the fragment's choose mode for picking episodes, and only once the list
				// is loaded.
				fragChooseSelection.switchNeedChoose();
			}
		}
	}

	private void getDataAndJumpToPlay(int position, int pageHistory) {
		// A missing list and an out-of-range position, such as the -1 from read(), both end in the
		// same toast instead of starting playback.
		if (ComicData == null || fragChooseSelection == null || fragChooseSelection.getComicSerialData() == null || fragChooseSelection.getComicSerialData().size() <= 0) {
			// 没有找到漫画
			UtilToast.show("没有找到您的漫画哟~");
		} else if (position < 0 || position >= fragChooseSelection.getComicSerialData().size()) {
			// 没有找到漫画
			UtilToast.show("没有找到您的漫画哟~");
		} else {
			Intent intent = new Intent(this, ActivityComicPlay.class);
			intent.putExtra("position", position);
			intent.putExtra("pageHistory", pageHistory);
			intent.putExtra("ComicData", ComicData);
			// The player gets the full episode list plus the chosen index and page, not a single
			// episode.
			intent.putExtra("ComicSerialData", fragChooseSelection.getComicSerialData());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public void onSelectionItemClick(int position) {
		getDataAndJumpToPlay(position, 0);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a showing interstitial ad; the activity closes only when none is
		// showing.
		if (InterstitialAD.getInstance().isSpotShowing()) {
			InterstitialAD.getInstance().hideSpot();
		} else {
			super.onBackPressed();
		}
	}

	// ======================================插屏相关==============================================//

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

	@Override
	protected void onDestroy() {

		/** 释放Banner广告 **/
		if (!Common.isUseTelneTecSDK() && mGDTBannerView != null) {
			// The banner view is removed from its container before it is destroyed, and the field
			// is cleared.
			bannerContainer.removeAllViews();
			mGDTBannerView.destroy();
			mGDTBannerView = null;
		}
		InterstitialAD.getInstance().onDestroy();

		super.onDestroy();
	}
}
