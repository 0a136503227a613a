/*
 * Contract for activities to set up their views and then their data.
 */
package com.welrotro.cartoon.util;

public interface InterfaceBaseActivity {
	/**
	 * 初始化View
	 */
	public void initView();

	/**
	 * 初始化数据
	 */
	public void initData();
}
