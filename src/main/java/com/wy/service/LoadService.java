package com.wy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnetec.ads.AdDatabase;
import com.telnetec.ads.AdStatRecord;
import com.telnetec.ads.adview.AdTelneTecManager;

import org.json.JSONObject;

/**
 * Uploads the ad statistics stored in AdDatabase, one request per record, then stops.
 */
public class LoadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// loadRecords clears the table, so each count is sent once.
		for (Object rec : AdDatabase.getInstance().loadRecords()) {
			try {
				JSONObject o = new JSONObject(((AdStatRecord) rec).toJson());
				AdTelneTecManager.getInstance().reqReportStatisData(o.getString("id"), o.getInt("pt"),
						o.getInt("at"), o.getInt("req"), o.getInt("shw"), o.getInt("clk"), o.getInt("dwnd"),
						o.getInt("ins"), o.getInt("open"));
			} catch (Exception e) {
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
