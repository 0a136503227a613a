/*
 * Queries data through Api_Fanfei.queryAll once UserPrefrences says a read is due. It flattens
 * each BeanHomeClass group's comic list from the "opus" array into one list. Fresh results go to
 * DBHelperSerial on a new thread, and then the read time is recorded.
 */
package com.welrotro.cartoon.controller;

import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanHomeClass;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.storage.UserPrefrences;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 此类读取漫画的信息，并存到数据库。<br>
 */
public class GetCartoonsData {

	private static volatile GetCartoonsData instance = null;

	/**
	 * Double-checked locking on the volatile field creates one shared instance even when it is
	 * first requested from several threads.
	 */
	public static GetCartoonsData getInstance() {
		if (instance == null) {
			synchronized (GetCartoonsData.class) {
				if (instance == null)
					instance = new GetCartoonsData();
			}
		}
		return instance;
	}

	/** 判断是否可以读取符合的返回数据，如是，存到本地 */
	public void getData() {
		if (UserPrefrences.isNeedReadCartoonsData()) {
			Api_Fanfei.queryAll(new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					if (bean.isSuccess()) {
						try {
							JSONObject json = (JSONObject) bean.getData();
							if (!json.isNull("opus")) {
								ArrayList<BeanHomeClass> ClassList = ApiPublic.readJsonList(
										json.getJSONArray("opus"), BeanHomeClass.class);
								ArrayList<BeanComic> bc = new ArrayList<BeanComic>();
								for (BeanHomeClass b : ClassList) {
									bc.addAll(b.getProList());
								}
								// Cached responses are not written again, but the read time below
								// is still recorded for them.
								if (!bean.isCache()) {
									insertDBSerial(bc); // 存到本地
								}
							}
							// Runs even when "opus" is absent, but is skipped when any step above
							// throws, so after a failed parse the next getData call reads again.
							UserPrefrences.setReadCartoonsDataTime();
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	private void insertDBSerial(final ArrayList<BeanComic> data) {
		new Thread(new Runnable() {
			public void run() {
				DBHelperSerial.getInstance().addAllTask(data);
			}
		}).start();
	}

}
