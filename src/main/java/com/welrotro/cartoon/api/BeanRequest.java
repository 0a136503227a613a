/*
 * Result of an API call, built by chained setters. setError marks a failure with a code and text;
 * setSucc marks a success with the raw text and optional parsed data and page.
 */
package com.welrotro.cartoon.api;

import org.json.JSONObject;

/**
 * 接口请求结果
 */
public class BeanRequest {
	private boolean isSuccess = false;
	private boolean isCache = false;
	private int errCode = 0;
	private String errInfo = "";
	private String result = "";	// 原始返回字符串
	private JSONObject data;	// 返回的obj
	private BeanPage page;

	public BeanRequest setError(int errCode, String errInfo) {
		// Leaves the result, data and cache flag as they were, so only isSuccess tells the
		// outcome.
		this.isSuccess = false;
		this.errCode = errCode;
		this.errInfo = errInfo;
		return this;
	}

	public BeanRequest setSucc(boolean isCache, String result) {
		this.isSuccess = true;
		this.isCache = isCache;
		this.result = result;
		return this;
	}

	public BeanRequest setSucc(boolean isCache, String result, JSONObject obj, BeanPage page) {
		// Delegates to the two-argument form, then adds the data and page.
		setSucc(isCache, result);
		this.data = obj;
		this.page = page;
		return this;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public boolean isCache() {
		return isCache;
	}

	public Object getData() {
		return data;
	}

	public String getResult() {
		return result;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrInfo() {
		return errInfo;
	}
}
