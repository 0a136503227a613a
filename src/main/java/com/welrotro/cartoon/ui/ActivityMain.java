/*
 * Hosts the home screen: a radio-group tab bar swaps four home fragments into the tabcontent
 * container, a badge marks a newer app version, and the back key either pops a non-tab fragment or
 * needs two presses to exit. At creation it shows the home tab, may start the other ad SDK, turns
 * off the analytics agent's automatic per-activity duration tracking, and runs checkUpdate. The
 * update callback stores the newer version code and sends MSG_NEWS_TAG to handler, which refreshes
 * the badge through showNewTag. initData calls showNewTag too, so a version stored on an earlier
 * run shows the badge at start. mContext is a static reference to the most recently created
 * instance.
 */
package com.welrotro.cartoon.ui;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.server.UpdateService;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewControlBtns;
import com.umeng.analytics.MobclickAgent;
import com.telnetec.ads.adview.AdTelneTecManager;

import org.json.JSONObject;

public class ActivityMain extends BaseActivity {

	/**
	 * True for two seconds after the first back press; a second press inside that window exits.
	 */
	private boolean isQuit = false;
	
	/** 提示有新版本 **/
	final int MSG_NEWS_TAG = 11;

	/**
	 * Created as a field on the main thread, so its messages and delayed runnables run on the main
	 * thread, where view changes belong.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_NEWS_TAG:
				/** 提示有新版本 **/
				showNewTag();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public ViewControlBtns mViewControlBtns;
	public RadioButton rbSend;
	public static ActivityMain mContext;
	private View mNewTag4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		mContext = this;

		if (Common.isUseTelneTecSDK()) {
			AdTelneTecManager.getInstance().init(this, "0");// 注册
		}

		// 关闭默认的Activity时长统计
		MobclickAgent.openActivityDurationTrack(false);
		changeFragment(new Fragment_Home_Main(), false, Fragment_Home_Main.TAG);

		checkUpdate();
	}

	@Override
	public void initView() {
		mViewControlBtns = (ViewControlBtns) findViewById(R.id.mViewControlBtns);
		mViewControlBtns.setHeight((int) getResources().getDimension(R.dimen.bottombar_height));
		mViewControlBtns.hide();

		rbSend = (RadioButton) findViewById(R.id.main_tab_send);
		mNewTag4 = findViewById(R.id.main_tab4_new);
		((RadioGroup) findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab builds a new fragment. changeFragment swaps it for an existing fragment
				// with the same tag when the new one has no arguments, so switching back reuses
				// the earlier instance.
				if (checkedId == R.id.main_tab_home) {
					changeFragment(new Fragment_Home_Main(), false, Fragment_Home_Main.TAG);
				} else if (checkedId == R.id.main_tab_message) {
					changeFragment(new Fragment_Home_Mine(), false, Fragment_Home_Mine.TAG);
				} else if (checkedId == R.id.main_tab_send) {
					changeFragment(new Fragment_Home_Discover(), false, Fragment_Home_Discover.TAG);
				} else if (checkedId == R.id.main_tab_my) {
					changeFragment(new Fragment_Home_Setting(), false, Fragment_Home_Setting.TAG);
				}
			}
		});

	}

	@Override
	public void initData() {
		showNewTag();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 用户点击返回时处理
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Only the first event of a back press is handled here and consumed; repeats from
			// holding the key go to the default handling.
			onKeyBackBtn();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 显示tag **/
	private void showNewTag() {
		// Compares the version code saved by checkUpdate with the installed one. For example, a
		// stored 12 against an installed 11 shows the badge, while an equal or lower value hides
		// it.
		if (ConfigPrefrences.getVersionCode() > Common.thisVersionCode()) { // 有新版本时显示提示
			mNewTag4.setVisibility(View.VISIBLE);
		} else {
			mNewTag4.setVisibility(View.GONE);
		}
	}

	public void onKeyBackBtn() {

		Fragment f1 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Main.TAG);
		Fragment f2 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Mine.TAG);
		Fragment f3 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Discover.TAG);
		Fragment f4 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Setting.TAG);

		// Every tab switch is added to the back stack, so a count above one alone does not mean a
		// sub-page is open. The stack is popped only when none of the four tab fragments is
		// visible, meaning some other fragment is on top; otherwise the press counts toward
		// exiting.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1 && (f1 == null || !f1.isVisible()) && (f2 == null || !f2.isVisible())
				&& (f3 == null || !f3.isVisible()) && (f4 == null || !f4.isVisible())) {
			getSupportFragmentManager().popBackStack();
		} else {
			// 退出（双击）
			doubleBackLogout();
		}
	}

	private void doubleBackLogout() {
		if (isQuit == false) {
			isQuit = true;
			Toast.makeText(mContext, "再点一次退出", Toast.LENGTH_SHORT).show();
			// Clears the flag 2000 ms later, so two presses further apart than that only show the
			// toast again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isQuit = false;
				}
			}, 2000);

		} else {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public void changeFragment(Fragment f, boolean isAnim, String fragmentTag) {
		// An already visible fragment is not replaced, and nothing is committed once the activity
		// is finishing.
		if (isFinishing() || (f != null && f.isVisible())) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isAnim) {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
		}
		// 防止重复创建fragment
		if (f.getArguments() == null) {
			Fragment tagF = getSupportFragmentManager().findFragmentByTag(fragmentTag);
			if (tagF != null) {
				f = tagF;
			}
		}

		// Using replace plus addToBackStack under the same tag lets later lookups find each
		// fragment by tag and lets onKeyBackBtn pop sub-pages.
		ft.replace(R.id.tabcontent, f, fragmentTag);
		ft.addToBackStack(fragmentTag);
		ft.commitAllowingStateLoss();
	}

	/** 检查更新 **/
	private void checkUpdate() {
		// The request is sent only when the stored preferences say a check is due.
		if (ConfigPrefrences.isNeedCheckUpdate()) {
			Api_Fanfei.checkUpdate(new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					if (bean.isSuccess()) {
						// A missing key or a wrong type in the JSON throws into the empty catch,
						// so no dialog appears and nothing more is stored.
						try {
							JSONObject obj = (JSONObject) bean.getData();

							int versionCode = obj.getInt("versionCode");

							// Nothing is stored or shown unless the server's versionCode is
							// greater than the installed one.
							if (versionCode > Common.thisVersionCode()) { // 有新版本
								ConfigPrefrences.setVersionCode(versionCode);
								ConfigPrefrences.setVersionCodeTime();
								handler.sendEmptyMessage(MSG_NEWS_TAG);

								// isShowMain decides whether a dialog also appears; without it,
								// only the badge changes.
								boolean isShowMain = obj.getBoolean("isShowMain");
								final String filePath = obj.getString("filePath");
								final String md5 = obj.getString("md5");
								int fileSize = obj.getInt("fileSize");
								final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
								if (isShowMain) {
									final String versionName = obj.getString("versionName");
									String content = obj.getString("content");
									// The message is the release notes, followed by the version
									// name and the file size formatted by Common.convertSize.
									String msg = content + "\n\n" + "(" + versionName + "，" + Common.convertSize(fileSize) + ")";
									final DialogTips dialog = new DialogTips(mContext);
									dialog.setData("有新版本了", msg, "下次吧", "下载");
									dialog.setBtnClickListener(new DialogTips.ResultDialog() {
										@Override
										public void resultOk() {
											UtilToast.show("正在下载中...");
											// Accepting starts UpdateService downloading filePath
											// into the update/flag store dir, with default
											// notification flags for both success and failure.
											UpdateService.Builder
													.create(filePath)
													.setStoreDir("update/flag")
													.setDownloadSuccessNotificationFlag(Notification.DEFAULT_ALL)
													.setDownloadErrorNotificationFlag(Notification.DEFAULT_ALL).build(ActivityMain.this);

											dialog.dismiss();
										}

										@Override
										public void resultCancel() {
											dialog.dismiss();
										}
									});
									dialog.show();
								}
							}
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}
}
