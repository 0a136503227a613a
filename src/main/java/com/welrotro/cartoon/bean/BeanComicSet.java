/*
 * One page image of an episode, with its sort, pixel size, byte size and URL.
 */
package com.welrotro.cartoon.bean;

/**
 * 一集中的一页图片
 */
public class BeanComicSet {

	private int sort; // 页码，从1开始
	private int width;
	private int height;
	private int filesize; // 字节
	private String url; // 图片地址

	public BeanComicSet() {
	}

	/**
	 * Sets all five fields in declaration order, for example (1, 800, 1200, 204800, url) for a
	 * first page of 200 KB.
	 */
	public BeanComicSet(int sort, int width, int height, int filesize, String url) {
		this.sort = sort;
		this.width = width;
		this.height = height;
		this.filesize = filesize;
		this.url = url;
	}

	public int getSort() {
		return sort;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFilesize() {
		return filesize;
	}

	public String getUrl() {
		return url;
	}

}
