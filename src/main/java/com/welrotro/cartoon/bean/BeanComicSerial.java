/*
 * Serializable episode entry holding its set id and its 1-based position among the episodes.
 */
package com.welrotro.cartoon.bean;

import java.io.Serializable;

/**
 * 漫画的一集
 */
public class BeanComicSerial implements Serializable {

	private static final long serialVersionUID = -6302283527153170215L;

	private String set_id;
	private int sort; // 集数，从1开始

	public String getSet_id() {
		return set_id;
	}

	public int getSort() {
		return sort;
	}

}
