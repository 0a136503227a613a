/*
 * Download summary of one comic: its ids, status, finished and queued episode counts, disk size,
 * title and cover, all set and read through accessors.
 */
package com.welrotro.cartoon.bean;

/**
 * 下载的漫画，含已完成集数与队列集数
 */
public class BeanDownloadSerial {

	/**
	 * The same id as BeanComic.dx_id, since BeanComic(BeanDownloadSerial) copies it there.
	 */
	private String serial_id;
	private int type;
	private int download_status; // 1等待下载，2下载完成
	private int selection_current; // 已完成集数
	private int selection_count; // 队列集数
	private int count_disk_size; // 总大小
	private String title;
	private String cover;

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

	public int getDownload_status() {
		return download_status;
	}

	public void setDownload_status(int download_status) {
		this.download_status = download_status;
	}

	/**
	 * Read together with selection_count: values of 3 and 5 mean three of five queued episodes are
	 * finished.
	 */
	public int getSelection_current() {
		return selection_current;
	}

	public void setSelection_current(int selection_current) {
		this.selection_current = selection_current;
	}

	public int getSelection_count() {
		return selection_count;
	}

	public void setSelection_count(int selection_count) {
		this.selection_count = selection_count;
	}

	public void setCount_disk_size(int count_disk_size) {
		this.count_disk_size = count_disk_size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

}
