/*
 * Reading progress of one comic, as DBHelperLookHistory stores and returns it: the episode sort
 * and page.
 */
package com.welrotro.cartoon.bean;

/**
 * 阅读历史：某漫画读到的集数与页码
 */
public class BeanLookHistory {

	/**
	 * Matches the serial_id key that addOrUpdate and selectBySerialId use.
	 */
	private String serial_id;
	private int selection_current; // 集数(sort)
	private int page_current; // 页码

	public String getSerial_id() {
		return serial_id;
	}

	public void setSerial_id(String serial_id) {
		this.serial_id = serial_id;
	}

	public int getSelection_current() {
		return selection_current;
	}

	public void setSelection_current(int selection_current) {
		this.selection_current = selection_current;
	}

	public int getPage_current() {
		return page_current;
	}

	public void setPage_current(int page_current) {
		this.page_current = page_current;
	}

}
