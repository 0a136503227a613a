/*
 * Horizontal two-button bar inflated from view_control_btns, shown and hidden by its owner. The
 * text and colour of each side can be set. Clicks on either side go to one listener and are
 * dropped while none is set.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotro.cartoon.R;

/**
 * 选择模式的底栏：左右两个按钮
 */
public class ViewControlBtns extends LinearLayout implements View.OnClickListener {

	private TextView btnLeft;
	private TextView btnRight;
	private OnBtnsClickListener onBtnsClickListener;

	public ViewControlBtns(Context context) {
		this(context, null);
	}

	public ViewControlBtns(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// A background given in XML is kept; otherwise the bar is white.
		if (getBackground() == null)
			setBackgroundColor(getResources().getColor(R.color.white));
		LayoutInflater.from(context).inflate(R.layout.view_control_btns, this);
		btnLeft = (TextView) findViewById(R.id.control_btn_left);
		btnRight = (TextView) findViewById(R.id.control_btn_right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	public void setHeight(int height) {
		// This needs layout params, so call it only once the bar is in a layout.
		getLayoutParams().height = height;
		requestLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** 深色主题 **/
	public void setThemeDark() {
		setBackgroundColor(getResources().getColor(R.color.control_btns_dark));
	}

	public void setLeft(String text, int color) {
		btnLeft.setText(text);
		btnLeft.setTextColor(color);
	}

	public void setRight(String text, int color) {
		btnRight.setText(text);
		btnRight.setTextColor(color);
	}

	public void setLeftText(String text) {
		btnLeft.setText(text);
	}

	public String getLeftText() {
		return btnLeft.getText().toString();
	}

	public void setRightTextColor(int color) {
		btnRight.setTextColor(color);
	}

	public void setOnBtnsClickListener(OnBtnsClickListener l) {
		onBtnsClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (onBtnsClickListener == null)
			return;
		// Anything other than the left button counts as right, since only the two buttons use this
		// listener.
		if (v == btnLeft) {
			onBtnsClickListener.onClickLeft();
		} else {
			onBtnsClickListener.onClickRight();
		}
	}

	public interface OnBtnsClickListener {
		public void onClickLeft();

		public void onClickRight();
	}
}
