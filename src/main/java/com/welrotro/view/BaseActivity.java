/*
 * Base for the app's activities. Once the subclass has set its layout, it runs initView then
 * initData. It records the resumed activity class for Common.isForeground and offers a finish with
 * a slide-out animation.
 */
package com.welrotro.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.InterfaceBaseActivity;

/**
 * 子类先setContentView，再调super.onCreate：这里接着initView、initData
 */
public abstract class BaseActivity extends FragmentActivity implements InterfaceBaseActivity, View.OnClickListener {

	protected ViewActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.setForegroundActivity(getClass());
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so while one activity pauses and the next resumes, no
		// class reads as foreground.
		Common.setForegroundActivity(null);
		super.onPause();
	}

	/** 布局中的标题栏 **/
	protected void initActionbar() {
		mActionBar = (ViewActionBar) findViewById(R.id.actionbar);
	}

	/** 带滑出动画关闭 **/
	public void overridePendingTransitionFinish() {
		finish();
		// The transition applies to the finish just requested, so it has to follow finish().
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
