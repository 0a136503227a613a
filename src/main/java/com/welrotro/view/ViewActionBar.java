/*
 * Title bar from the view_actionbar layout, with a back button that closes the host activity, a
 * title and an optional right text. Child views are looked up in onFinishInflate, so setText can
 * only be used after inflation.
 */
package com.welrotro.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrotro.cartoon.R;

/**
 * 标题栏（view_actionbar）：返回、标题、右侧文字
 */
public class ViewActionBar extends RelativeLayout {

	private TextView tvTitle;
	private TextView tvRight;

	public ViewActionBar(Context context) {
		super(context);
	}

	public ViewActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		tvRight = (TextView) findViewById(R.id.actionbar_right);
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A BaseActivity closes with its slide animation and any other Activity just
				// finishes. Any other context does nothing.
				if (getContext() instanceof BaseActivity) {
					((BaseActivity) getContext()).overridePendingTransitionFinish();
				} else if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	/** right为null时隐藏右侧 **/
	public void setText(String title, String right) {
		tvTitle.setText(title);
		tvRight.setText(right);
		tvRight.setVisibility(right == null ? View.GONE : View.VISIBLE);
	}
}
