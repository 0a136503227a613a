/*
 * Gathers request parameters and turns them into a signed GET query string or a signed POST form
 * body. Both builders sort the keys in ascending order and join each key=value pair with no
 * separator. They append a fixed suffix string, take the MD5 as uppercase hex and add it as "sig".
 * The static getURLParams goes the other way, parsing a URL's query part into a map.
 */
package com.welrotro.cartoon.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welrotro.cartoon.util.MD5;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * http请求参数
 */
public class HttpParam {

	private final String TAG = HttpParam.class.getSimpleName();

	// 请求参数列表
	private Map<String, String> params = new HashMap<>();

	// 获取
	public Map<String, String> getParams() {
		return this.params;
	}

	// 设置
	public void setParams(Map<String, String> params) {
		// Stores the given map as is, so later changes the caller makes to it show up in the next
		// build.
		this.params = params;
	}

	// 增加参数
	public void addParams(String keys, String values) {
		params.put(keys, values);
	}

	/**
	 * 对MAP按KEY来排序
	 */
	private Map<String, String> sortMapByKey(Map<String, String> map) {
		// Null stands for "no parameters", and both callers check for it.
		if (map == null || map.isEmpty()) {
			return null;
		}
		// 升序排序
		Map<String, String> sortMap = new TreeMap<>(
				new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o1.compareTo(o2);
					}
				});
		sortMap.putAll(map);
		return sortMap;
	}

	/**
	 * 获取POST请求参数
	 */
	public RequestBody getParamsPost() {
		Map<String, String> resultMap = sortMapByKey(params);
		if (resultMap == null || resultMap.isEmpty()) {
			// With no parameters the body is empty and carries no sig.
			return new FormBody.Builder().build();
		}
		StringBuffer kvsig = new StringBuffer();
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : resultMap.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			// A null value is sent and signed as "".
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			builder.add(name, value);
			// Example: {b=2, a=1} signs the text "a=1b=2" followed by the suffix.
			kvsig.append(entry.getKey()).append("=").append(value);
			Log.v("info", name + "=" + value);
		}
		String signParam = kvsig.toString();

		signParam += "YOUR_SIGN_SECRET";

		String sig = MD5.getMessageDigest(signParam.getBytes()).toUpperCase();

		builder.add("sig", sig);

		Log.d(TAG, "参数：" + "sig" + ",值：" + sig);
		return builder.build();
	}

	/**
	 * GET方式获取参数后面拼接的字符串
	 */
	public String getParamsGet() {
		// With no parameters this stays "", and the URL is used unchanged.
		String finalParam = "";
		Map<String, String> resultMap = sortMapByKey(params);
		if (resultMap != null && resultMap.size() > 0) {
			StringBuffer kv = new StringBuffer();
			StringBuffer kvsig = new StringBuffer();
			for (Map.Entry<String, String> entry : resultMap.entrySet()) {
				String value = entry.getValue();
				if (TextUtils.isEmpty(value)) {
					value = "";
				}
				kvsig.append(entry.getKey()).append("=").append(value);
				// The query carries each value URL-encoded; the signature is over the plain value.
				kv.append(entry.getKey()).append("=").append(Uri.encode(value)).append("&");
			}
			String signParam = kvsig.toString();

			signParam += "YOUR_SIGN_SECRET";

			String sig = MD5.getMessageDigest(signParam.getBytes())
					.toUpperCase();

			// kv already ends with '&', giving for example "?a=1&b=2&sig=...".
			finalParam = "?" + kv + "sig=" + sig;
		}

		return finalParam;
	}

	/**
	 * 从URL中获取参数
	 */
	public static Map<String, String> getURLParams(String URL) {
		Map<String, String> mapRequest = new HashMap<>();
		String strUrlParam = TruncateUrlPage(URL);
		if (strUrlParam != null) {
			// Pairs split on '&' and then on '='. Only the first two pieces are kept, so "a=b=c"
			// maps a to b. A key with no '=' maps to "", and values are not URL-decoded.
			String[] arrSplit = strUrlParam.split("[&]");
			for (String strSplit : arrSplit) {
				String[] arrSplitEqual = strSplit.split("[=]");
				if (arrSplitEqual.length > 1) {
					mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
				} else {
					// Empty segments, as from "&&", are skipped.
					if (!arrSplitEqual[0].isEmpty()) {
						mapRequest.put(arrSplitEqual[0], "");
					}
				}
			}
		}
		return mapRequest;
	}

	/**
	 * 截取URL中的参数
	 */
	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		String[] arrSplit;
		// The whole URL is lowercased, so the keys and values come back lowercase. Text after a
		// second '?' is dropped.
		strURL = strURL.trim().toLowerCase();
		arrSplit = strURL.split("[?]");
		if (strURL.length() > 1) {
			if (arrSplit.length > 1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}

		return strAllParam;
	}

}
