/*
 * Shared API helpers: Gson conversion of org.json values, image URL completion, a User-Agent
 * string and error text.
 */
package com.welrotro.cartoon.api;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrotro.cartoon.BuildConfig;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口公用方法
 */
public class ApiPublic {
	private static final String IMAGE_URL = "http://api.backend.example:8080/images/";

	public static <T> T readJson(JSONObject json, Class<T> cls) {
		return new Gson().fromJson(json.toString(), cls);
	}

	/**
	 * JSON数组转对象列表，数组为null时返回null
	 */
	public static <T> ArrayList<T> readJsonList(JSONArray array, Class<T> cls) {
		if (array == null) {
			return null;
		}
		// The parameterized type makes Gson build elements of cls rather than generic maps.
		return new Gson().fromJson(array.toString(),
				TypeToken.getParameterized(ArrayList.class, cls).getType());
	}

	/**
	 * 图片完整地址，已是http地址的原样返回
	 */
	public static String getImageUrl(String path) {
		if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// A leading slash is dropped so it does not double the base's trailing one: "/a.jpg" and
		// "a.jpg" give the same URL.
		return IMAGE_URL + (path.startsWith("/") ? path.substring(1) : path);
	}

	/**
	 * 请求头User-Agent（只能是ASCII字符）
	 */
	public static String createAgent() {
		String agent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ") " + Common.getPackageName() + "/" + BuildConfig.VERSION_NAME;
		// Keeps only the characters from space through tilde, so a model name with non-ASCII
		// letters loses those letters.
		return agent.replaceAll("[^\\x20-\\x7e]", "");
	}

	/**
	 * 动漫接口res_code对应的错误信息
	 */
	public static String getErrInfo(int res_code) {
		// For example, code 5 gives the default tip followed by "(5)".
		return SoftApplication.getDefErrTips("") + "(" + res_code + ")";
	}
}
