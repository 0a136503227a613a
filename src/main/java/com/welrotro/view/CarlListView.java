/*
 * ListView with pull-to-refresh. A 50dp header sits hidden above the first row through negative
 * top padding, and dragging down from the top of the list reveals it. The touch handler tracks the
 * drag and switches the tip text once the header is fully out. On release it either starts a
 * refresh and calls the listener or hides the header again. A new pull is blocked until
 * onRefreshComplete is called.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：在顶部下拉超过头部高度后松开即刷新
 */
public class CarlListView extends ListView {

	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headTips;
	private int headHeight;
	private float startY = -1;
	private int pullHeight;
	private boolean isRefreshing;
	private OnRefreshListener refreshListener;

	public CarlListView(Context context) {
		this(context, null);
	}

	public CarlListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headProgress.setVisibility(View.GONE);
		headView.addView(headProgress);
		headTips = new TextView(context);
		headTips.setHeight(headHeight);
		headTips.setGravity(Gravity.CENTER);
		headView.addView(headTips);
		// Top padding of -headHeight pushes the header fully out of sight, and padding 0 shows it
		// fully.
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing || refreshListener == null)
				break;
			if (startY < 0) {
				// A drag only starts when the first row is at the top, so pulling in the middle of
				// the list scrolls normally.
				if (getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0))
					startY = ev.getY();
				break;
			}
			// The header follows half the finger travel. With headHeight 100px, a 240px drag gives
			// pullHeight 120, shows the release tip and sets padding to +20.
			pullHeight = Math.max(0, (int) (ev.getY() - startY) / 2);
			headTips.setText(pullHeight >= headHeight ? "松开刷新" : "下拉刷新");
			headView.setPadding(0, pullHeight - headHeight, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (isRefreshing)
				break;
			if (pullHeight >= headHeight) {
				isRefreshing = true;
				headProgress.setVisibility(View.VISIBLE);
				headTips.setText("正在刷新...");
				headView.setPadding(0, 0, 0, 0);
				// isRefreshing stays true until onRefreshComplete, so the listener must call it
				// when done.
				refreshListener.onRefresh();
			} else {
				headView.setPadding(0, -headHeight, 0, 0);
			}
			pullHeight = 0;
			break;
		}
		// Every event still goes on to ListView, so scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 刷新结束，收起头部 **/
	public void onRefreshComplete() {
		isRefreshing = false;
		headProgress.setVisibility(View.GONE);
		headView.setPadding(0, -headHeight, 0, 0);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
