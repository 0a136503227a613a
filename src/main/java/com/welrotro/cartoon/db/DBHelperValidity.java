/*
 * Records subscribed serials with a validity period in days, so a subscription check can be
 * answered locally. addTask writes the record for a serial or restarts its timer, and isValid
 * reads it back and compares the stored time plus the period against now. Both run synchronized on
 * the singleton, use the shared DBHelper and close it when done.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.util.SoftApplication;

/**
 * 已订购的漫画：订购成功后记录，有效期内免去订单查询。validity为有效天数，0为不过期。
 */
public class DBHelperValidity {
	public static final String TABLE_NAME = "validity";
	private final static String c_serial_id = "serial_id";		//漫画id
	private final static String c_validity = "validity";		//有效天数，0为不过期
	private final static String c_createtime = "createtime";	//订购时间(秒)

	private static volatile DBHelperValidity instance = null;
	private DBHelper dh = null;

	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_validity).append(" INTEGER,");
		sql.append(c_createtime).append(" INTEGER)");
		return sql.toString();
	}

	public static DBHelperValidity getInstance() {
		if (instance == null) {
			synchronized (DBHelperValidity.class) {
				if (instance == null) {
					instance = new DBHelperValidity();
				}
			}
		}
		return instance;
	}

	private DBHelperValidity() {
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
	}

	public SQLiteDatabase getDBRead(){
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
		return dh.getReadableDatabase();
	}

	public SQLiteDatabase getDBWrite(){
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
		return dh.getWritableDatabase();
	}

	/**
	 * 记录订购，已有记录的重新计时
	 * @param serial_id
	 * @param validity 有效天数，0为不过期
	 */
	public synchronized void addTask(String serial_id, int validity){
		// Update first; serial_id is added and the row inserted only if no row matched, so a
		// repeated purchase resets createtime instead of adding a second row.
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_validity, validity);
			cv.put(c_createtime, System.currentTimeMillis()/1000);
			SQLiteDatabase db = getDBWrite();
			if (db.update(TABLE_NAME, cv, c_serial_id + "=?", new String[]{serial_id}) <= 0) {
				cv.put(c_serial_id, serial_id);
				db.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			dh.close();
		}
	}

	/**
	 * 是否已订购且在有效期内
	 * @param serial_id
	 */
	public synchronized boolean isValid(String serial_id){
		boolean valid = false;
		try {
			String sql = "SELECT " + c_validity + "," + c_createtime + " FROM " + TABLE_NAME + " WHERE " + c_serial_id + "=?";
			Cursor cur = getDBRead().rawQuery(sql, new String[]{serial_id});
			// Only the first matching row is read; with no row, valid stays false.
			if (cur.moveToFirst()) {
				int validity = cur.getInt(0);
				// Zero or negative validity never expires. Otherwise the record lasts validity
				// days after createtime: with createtime 1,000,000 and validity 30 the limit is
				// 1,000,000 + 30*86,400 = 3,592,000 seconds. The 24L makes the multiplication
				// long, so large day counts do not overflow int.
				valid = validity <= 0 || System.currentTimeMillis()/1000 < cur.getLong(1) + validity * 24L * 60 * 60;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			dh.close();
		}
		return valid;
	}
}
