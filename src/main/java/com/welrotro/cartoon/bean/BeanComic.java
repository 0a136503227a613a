/*
 * Serializable comic record with its id, pricing and episode counts. Extra constructors build a
 * partial record from a banner or a download entry.
 */
package com.welrotro.cartoon.bean;

import java.io.Serializable;

/**
 * 漫画信息
 */
public class BeanComic implements Serializable {

	/**
	 * A fixed id lets instances serialized before a compatible field change still deserialize.
	 */
	private static final long serialVersionUID = 4136502258873410741L;

	private String dx_id; // 漫画id(serial_id)
	private int product_id; // 产品id，订购与广告点击用
	private int type;
	private String name;
	private String author;
	private String cover;
	private String describe;
	private int part_all; // 0：连载中，1：已完结
	private int part_end; // 最新集数
	private int part_free; // 免费集数，0时按比例计算
	private double price;
	private double discount;
	private int validity; // 订购有效天数

	public BeanComic() {
	}

	/**
	 * 由幻灯片生成，dest_id为漫画id
	 */
	public BeanComic(BeanBanner banner) {
		// Only the id, name and cover come from the banner; type, price and the counts stay 0, and
		// author and describe stay null.
		this.dx_id = banner.getDest_id();
		this.name = banner.getName();
		this.cover = banner.getPic_name();
	}

	/**
	 * 由缓存记录生成（我的缓存）
	 */
	public BeanComic(BeanDownloadSerial serial) {
		// Copies the id, type, title and cover; the pricing and episode fields stay 0.
		this.dx_id = serial.getSerial_id();
		this.type = serial.getType();
		this.name = serial.getTitle();
		this.cover = serial.getCover();
	}

	public String getDx_id() {
		return dx_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getCover() {
		return cover;
	}

	public String getDescribe() {
		return describe;
	}

	public int getPart_all() {
		return part_all;
	}

	public int getPart_end() {
		return part_end;
	}

	public int getPart_free() {
		return part_free;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscount() {
		return discount;
	}

	public int getValidity() {
		return validity;
	}

}
