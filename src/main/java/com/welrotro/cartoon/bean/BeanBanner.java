/*
 * Slide entry with a name, an image and a target that dest_type marks as a comic id or a web
 * address.
 */
package com.welrotro.cartoon.bean;

/**
 * 幻灯片
 */
public class BeanBanner {

	private String name;
	private String pic_name; // 图片
	private int dest_type; // 1：漫画，2：网页
	private String dest_id; // 漫画id或网页地址

	public String getName() {
		return name;
	}

	public String getPic_name() {
		return pic_name;
	}

	public int getDest_type() {
		return dest_type;
	}

	public String getDest_id() {
		return dest_id;
	}

}
