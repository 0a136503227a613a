/*
 * One queued episode download with its ids, status, byte counts and creation time; setters let the
 * download code change the ids, type and URL.
 */
package com.welrotro.cartoon.bean;

/**
 * 下载队列中的一集
 */
public class BeanDownloadSelection {

	private String serial_id;
	private int type;
	private String set_id;
	private int sort;
	private String ent_url;
	private int status; // 0、1未完成，3完成
	private int size; // 总大小
	private int size_over; // 已完成大小
	private long createtime;

	public BeanDownloadSelection() {
	}

	/**
	 * Leaves type at 0 and ent_url null; only their setters fill them.
	 */
	public BeanDownloadSelection(String serial_id, String set_id, int sort, int status, int size,
			int size_over, long createtime) {
		this.serial_id = serial_id;
		this.set_id = set_id;
		this.sort = sort;
		this.status = status;
		this.size = size;
		this.size_over = size_over;
		this.createtime = createtime;
	}

	public String getSerial_id() {
		return serial_id;
	}

	public void setSerial_id(String serial_id) {
		this.serial_id = serial_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSet_id() {
		return set_id;
	}

	public void setSet_id(String set_id) {
		this.set_id = set_id;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Write-only in this class: no getter for ent_url exists here.
	 */
	public void setEnt_url(String ent_url) {
		this.ent_url = ent_url;
	}

	public int getStatus() {
		return status;
	}

	public int getSize() {
		return size;
	}

	/**
	 * With size 2048 and size_over 512, a quarter of the episode is done.
	 */
	public int getSize_over() {
		return size_over;
	}

}
