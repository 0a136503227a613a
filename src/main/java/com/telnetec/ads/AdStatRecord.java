/*
 * Holds one aggregated statistics row. AdDatabase fills it from a grouped cursor through
 * loadFromCursor and reads its package-private counters, and toJson serializes it together with
 * the client id taken from SystemInfo.
 */
package com.telnetec.ads;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

public final class AdStatRecord {
	
	String regId;
	
	String platform;
	
	String adType;
	
	int reqCount;
	
	int showCount;
	
	int clickCount;
	
	int downloadCount;
	
	int installCount;
	
	int openCount;
	
	private String clientId;
	
	/**
	 * Reads columns by position 0 to 8, so the cursor must list reg_id, plat, a_type and the six
	 * counters in that order; returns 0, or -1 if any read throws.
	 */
	public final int loadFromCursor(Cursor cursor, Context context) {
		int errcode = 0;
		
		try {
			regId = cursor.getString(0);
			platform = cursor.getString(1);
			adType = cursor.getString(2);
			reqCount = cursor.getInt(3);
			showCount = cursor.getInt(4);
			clickCount = cursor.getInt(5);
			downloadCount = cursor.getInt(6);
			installCount = cursor.getInt(7);
			openCount = cursor.getInt(8);			
			clientId = SystemInfo.getAndroidId(context);
		} catch (Throwable e) {
			errcode = -1;
		}		
		return errcode;
	}
	
	public final String toJson() {
		JSONObject object = new JSONObject();
		
		String result = "";
		
		try {
			object.put("id", regId);	
			object.put("pt", platform);
			object.put("at", adType);
			object.put("req", reqCount);
			object.put("shw", showCount);
			object.put("clk", clickCount);
			object.put("dwnd", downloadCount);
			object.put("ins", installCount);
			object.put("open", openCount);
			object.put("cid", clientId);
		} catch(Exception e) {
			// On a JSONException the empty string is returned rather than partial JSON.
			return result;
		}
		
		result = object.toString();
		return result;
	}
}
