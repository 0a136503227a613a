/*
 * Contract for fragments to inflate their view from a layout id and load data.
 */
package com.welrotro.cartoon.util;

import android.view.LayoutInflater;
import android.view.View;

public interface InterfaceBaseFragment {

	/**
	 * 初始化View
	 */
	public View initView(LayoutInflater inflater, int resId);

	/**
	 * 初始化数据
	 */
	public void initData();
}
