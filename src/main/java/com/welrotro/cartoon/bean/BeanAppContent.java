/*
 * Holds a serializable set of int switches and string ids that other code fills in and reads
 * through the plain getters and setters below. No method has any logic, so every value is exactly
 * what was last set, with ints starting at 0 and strings at null until then.
 */
package com.welrotro.cartoon.bean;

import java.io.Serializable;

/**
 * 应用内容，如是否显示广告，广告的key等
 * 
 */
public class BeanAppContent implements Serializable {

	/**
	 * The fixed version id keeps instances written by Java serialization readable after fields are
	 * added; changing it makes previously stored instances fail to deserialize.
	 */
	private static final long serialVersionUID = -27007221308500807L;

	/**
	 * Stored and returned as is with no range check, so any int reaches callers, including 0 when
	 * it was never set.
	 */
	private int click_type;
	private int effective_value;

	/**
	 * The switches are plain ints with no check here; whatever particular values mean is decided
	 * by the code that reads them.
	 */
	private int banner_switch;
	private int popup_switch;
	/**
	 * The id strings below come in app id and popup id pairs for each provider prefix, with a
	 * banner id only for the gdt prefix; any of them may be null if never set.
	 */
	private String gdt_appid;
	private String gdt_bannerid;
	private String gdt_popupid;
	private String baidu_appid;
	private String baidu_popupid;
	private String youmi_appid;
	private String youmi_popupid;
	private String m360_appid;
	private String m360_popupid;
	private String xiaomi_appid;
	private String xiaomi_popupid;
	private String admob_appid;
	private String admob_popupid;

	public int getClick_type() {
		return click_type;
	}

	public void setClick_type(int click_type) {
		this.click_type = click_type;
	}

	public int getEffective_value() {
		return effective_value;
	}

	public void setEffective_value(int effective_value) {
		this.effective_value = effective_value;
	}

	public int getBanner_switch() {
		return banner_switch;
	}

	public void setBanner_switch(int banner_switch) {
		this.banner_switch = banner_switch;
	}

	public int getPopup_switch() {
		return popup_switch;
	}

	public void setPopup_switch(int popup_switch) {
		this.popup_switch = popup_switch;
	}

	public String getGdt_appid() {
		return gdt_appid;
	}

	public void setGdt_appid(String gdt_appid) {
		this.gdt_appid = gdt_appid;
	}

	public String getGdt_bannerid() {
		return gdt_bannerid;
	}

	public void setGdt_bannerid(String gdt_bannerid) {
		this.gdt_bannerid = gdt_bannerid;
	}

	public String getGdt_popupid() {
		return gdt_popupid;
	}

	public void setGdt_popupid(String gdt_popupid) {
		this.gdt_popupid = gdt_popupid;
	}

	public String getBaidu_appid() {
		return baidu_appid;
	}

	public void setBaidu_appid(String baidu_appid) {
		this.baidu_appid = baidu_appid;
	}

	public String getBaidu_popupid() {
		return baidu_popupid;
	}

	public void setBaidu_popupid(String baidu_popupid) {
		this.baidu_popupid = baidu_popupid;
	}

	public String getYoumi_appid() {
		return youmi_appid;
	}

	public void setYoumi_appid(String youmi_appid) {
		this.youmi_appid = youmi_appid;
	}

	public String getYoumi_popupid() {
		return youmi_popupid;
	}

	public void setYoumi_popupid(String youmi_popupid) {
		this.youmi_popupid = youmi_popupid;
	}

	public String getM360_appid() {
		return m360_appid;
	}

	public void setM360_appid(String m360_appid) {
		this.m360_appid = m360_appid;
	}

	public String getM360_popupid() {
		return m360_popupid;
	}

	public void setM360_popupid(String m360_popupid) {
		this.m360_popupid = m360_popupid;
	}

	public String getXiaomi_appid() {
		return xiaomi_appid;
	}

	public void setXiaomi_appid(String xiaomi_appid) {
		this.xiaomi_appid = xiaomi_appid;
	}

	public String getXiaomi_popupid() {
		return xiaomi_popupid;
	}

	public void setXiaomi_popupid(String xiaomi_popupid) {
		this.xiaomi_popupid = xiaomi_popupid;
	}

	public String getAdmob_appid() {
		return admob_appid;
	}

	public void setAdmob_appid(String admob_appid) {
		this.admob_appid = admob_appid;
	}

	public String getAdmob_popupid() {
		return admob_popupid;
	}

	public void setAdmob_popupid(String admob_popupid) {
		this.admob_popupid = admob_popupid;
	}

}
