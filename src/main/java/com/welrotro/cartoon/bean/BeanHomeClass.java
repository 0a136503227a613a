/*
 * Home screen section: a channel id, titles and its comics.
 */
package com.welrotro.cartoon.bean;

import java.util.ArrayList;

/**
 * 首页栏目及其漫画
 */
public class BeanHomeClass {

	private int channel_id;
	private String name;
	private String sub_name;
	/**
	 * Starts as an empty list; getProList hands out this same list, not a copy.
	 */
	private ArrayList<BeanComic> proList = new ArrayList<BeanComic>();

	public int getChannel_id() {
		return channel_id;
	}

	public String getName() {
		return name;
	}

	public String getSub_name() {
		return sub_name;
	}

	public ArrayList<BeanComic> getProList() {
		return proList;
	}

}
