/*
 * Keeps one row of reading progress per comic in look_history. addOrUpdate writes the episode
 * sort, page and time, and selectBySerialId reads them back. Each call opens the database through
 * DBHelper and closes the helper in finally. Both calls are synchronized, so they do not overlap.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.util.SoftApplication;

/**
 * 阅读历史：每部漫画一行，记录读到的集数(sort)和页码
 */
public class DBHelperLookHistory {
	public static final String TABLE_NAME = "look_history";
	private final static String c_serial_id = "serial_id";					//漫画id
	private final static String c_selection_current = "selection_current";	//读到的集数(sort)
	private final static String c_page_current = "page_current";			//读到的页码
	private final static String c_updatetime = "updatetime";				//更新时间

	private static volatile DBHelperLookHistory instance = null;
	private DBHelper dh = null;

	/**
	 * Builds the look_history schema with no primary key, so keeping one row per comic depends on
	 * addOrUpdate updating before it inserts.
	 */
	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_selection_current).append(" INTEGER,");
		sql.append(c_page_current).append(" INTEGER,");
		sql.append(c_updatetime).append(" INTEGER)");
		return sql.toString();
	}

	public static DBHelperLookHistory getInstance() {
		if (instance == null) {
			synchronized (DBHelperLookHistory.class) {
				if (instance == null) {
					instance = new DBHelperLookHistory();
				}
			}
		}
		return instance;
	}

	private DBHelperLookHistory() {
		// SoftApplication.getContext() must be ready before the first getInstance.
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
	 * 保存阅读进度
	 * @param serial_id
	 * @param selection_current 集数(sort，从1开始)
	 * @param page_current 页码
	 */
	public synchronized void addOrUpdate(String serial_id, int selection_current, int page_current){
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_selection_current, selection_current);
			cv.put(c_page_current, page_current);
			// Stored in seconds: 12345678 ms becomes 12345.
			cv.put(c_updatetime, System.currentTimeMillis()/1000);
			SQLiteDatabase db = getDBWrite();
			// Updates first; only when no row matched is serial_id added and a row inserted, so
			// repeated saves keep one row.
			if (db.update(TABLE_NAME, cv, c_serial_id + "=?", new String[]{serial_id}) <= 0) {
				cv.put(c_serial_id, serial_id);
				db.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so the caller cannot tell that a save failed.
			e.printStackTrace();
		} finally{
			// Closes the helper after every call; the next getDBWrite or getDBRead reopens it.
			dh.close();
		}
	}

	/**
	 * 某漫画的阅读进度，没有时返回null
	 * @param serial_id
	 */
	public synchronized BeanLookHistory selectBySerialId(String serial_id){
		BeanLookHistory vo = null;
		try {
			String sql = "SELECT " + c_selection_current + "," + c_page_current + " FROM " + TABLE_NAME + " WHERE " + c_serial_id + "=?";
			Cursor cur = getDBRead().rawQuery(sql, new String[]{serial_id});
			// Only the first match is read; no row, or any error such as a null serial_id, returns
			// null.
			if (cur.moveToFirst()) {
				vo = new BeanLookHistory();
				vo.setSerial_id(serial_id);
				vo.setSelection_current(cur.getInt(0));
				vo.setPage_current(cur.getInt(1));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			dh.close();
		}
		return vo;
	}
}
