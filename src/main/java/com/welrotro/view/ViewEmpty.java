/*
 * Placeholder view with three states: hidden, a spinner while loading, or a message with an
 * optional retry button. The retry button appears only when a listener was set before showEmpty,
 * and its click is passed to that listener.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotro.cartoon.R;

/**
 * 加载中 / 出错提示（带重试）
 */
public class ViewEmpty extends LinearLayout {

	private View mProgress;
	private TextView tvTips;
	private View btnReply;
	private OnReplyClickListener onReplyClickListener;

	public ViewEmpty(Context context) {
		this(context, null);
	}

	public ViewEmpty(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.view_empty, this);
		mProgress = findViewById(R.id.empty_progress);
		tvTips = (TextView) findViewById(R.id.empty_tips);
		btnReply = findViewById(R.id.empty_btn_reply);
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onReplyClickListener != null)
					onReplyClickListener.OnClickListener(v);
			}
		});
	}

	public void setOnReplyClickListener(OnReplyClickListener l) {
		onReplyClickListener = l;
	}

	/** 出错提示和重试按钮 **/
	public void showEmpty(String tips) {
		setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		tvTips.setText(tips);
		tvTips.setVisibility(View.VISIBLE);
		// The listener is checked at call time, so setOnReplyClickListener must come before
		// showEmpty for the button to appear.
		btnReply.setVisibility(onReplyClickListener == null ? View.GONE : View.VISIBLE);
	}

	/** 加载中 **/
	public void showProgress() {
		setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		tvTips.setVisibility(View.GONE);
		btnReply.setVisibility(View.GONE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public interface OnReplyClickListener {
		public void OnClickListener(View v);
	}
}
