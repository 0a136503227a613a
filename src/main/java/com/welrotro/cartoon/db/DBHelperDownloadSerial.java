/*
 * Keeps one row per series queued for download in download_serial: type, status (1 waiting, 2
 * done), count of finished episodes in current_set, and creation time. addTask either inserts a
 * series or sets it back to waiting. selectList joins series details and download_selection to
 * report each series' episode count and total size, and marks a series done once current_set
 * reaches that count. current_set is raised through updateSerialCurrentSetToSql, whose SQL
 * DBHelperDownloadSelection also runs when an episode finishes. Each method closes its helper in
 * finally.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrotro.cartoon.bean.BeanDownloadSerial;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;

public class DBHelperDownloadSerial {
	public static final String TABLE_NAME = "download_serial";
	private final static String c_serial_id = "serial_id";			//漫画id
	private final static String c_type = "type";				//类型
	private final static String c_status = "status";           //下载状态，1等待下载，2下载完成
	private final static String c_current_set = "current_set"; //已下载完成的集数
	private final static String c_createtime = "createtime";	//创建时间
	private final static String c_remark = "remark"; 			//备注

	/**
	 * volatile for the double-checked getInstance.
	 */
	private static volatile DBHelperDownloadSerial instance = null;
	private DBHelper dh = null;

	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_type).append(" INTEGER,");
		sql.append(c_status).append(" INTEGER,");
		sql.append(c_current_set).append(" INTEGER,");
		sql.append(c_createtime).append(" INTEGER,");
		sql.append(c_remark).append(" VARCHAR)");
		return sql.toString();
	}

	public static DBHelperDownloadSerial getInstance() {
		if (instance == null) {
			synchronized (DBHelperDownloadSerial.class) {
				if (instance == null) {
					instance = new DBHelperDownloadSerial();
				}
			}
		}
		return instance;
	}

	/**
	 * This constructor is public, so code can also build instances outside getInstance, and each
	 * such instance has its own DBHelper.
	 */
	public DBHelperDownloadSerial() {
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
	 * 添加下载任务
	 * @param type
	 * @param serial_id
	 */
	public void addTask(int type, String serial_id){
		try {
			// Looks for an existing row first, so this method keeps at most one row per serial id.
			String sql = "SELECT " + c_status + " FROM " + TABLE_NAME + " WHERE " + c_serial_id +"=?";
			Cursor cur = getDBRead().rawQuery(sql, new String[]{String.valueOf(serial_id)});
			if(cur.getCount() <= 0){
				cur.close();
				ContentValues cv = new ContentValues();
				cv.put(c_type, type);
				cv.put(c_serial_id, serial_id);
				// A new series starts waiting (status 1) with no finished episodes (current_set
				// 0).
				cv.put(c_status, 1);
				cv.put(c_current_set, 0);
				cv.put(c_createtime, System.currentTimeMillis()/1000);
				getDBWrite().insert(TABLE_NAME, null, cv);
			}else{
				cur.moveToFirst();
				int _status = cur.getInt(0);
				cur.close();
				// Any other status, such as 2 for done, is set back to 1 so the series is queued
				// again. type stays as first stored.
				if(_status != 1){
					ContentValues cv = new ContentValues();
					cv.put(c_status, 1);
					getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=?", new String[]{serial_id});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally{
			dh.close();
		}
	}

	public ArrayList<BeanDownloadSerial> selectList(){
		ArrayList<BeanDownloadSerial> list = null;		
		try {
			list = new ArrayList<BeanDownloadSerial>();
			// The episode count counts the joined download_selection rows, and sum(c.size) adds up
			// their total bytes. title and cover come from the serial table. GROUP BY gives one
			// row per series.
			String sql = "SELECT a." + c_serial_id + ", a." + c_type + ", a." + c_status + ", a." + c_current_set + ", b.title, b.cover"
					+ ", count(c." + DBHelperDownloadSelection.c_set_id + "),sum(c.size)" 
					+ " FROM " + TABLE_NAME + " a"
					+ " LEFT JOIN serial b ON a." + c_serial_id + "=b.serial_id"
					+ " LEFT JOIN " + DBHelperDownloadSelection.TABLE_NAME +" c ON a." + c_serial_id +"=c." + DBHelperDownloadSelection.c_serial_id
					+ " GROUP BY a." + c_serial_id
					+ " ORDER BY a." + c_createtime; // 按下载时间排序
			Log.v("sql", sql);
			Cursor cur = getDBRead().rawQuery(sql, null);
			if(cur.getCount() <= 0){
				cur.close();
				return null;
			}
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				BeanDownloadSerial vo = new BeanDownloadSerial();
				vo.setSerial_id(cur.getString(0));
				vo.setType(cur.getInt(1));
				vo.setDownload_status(cur.getInt(2));
				vo.setSelection_current(cur.getInt(3));
				vo.setTitle(cur.getString(4));
				vo.setCover(cur.getString(5));
				vo.setSelection_count(cur.getInt(6));
				vo.setCount_disk_size(cur.getInt(7));
				list.add(vo);		
				// 当集数完成但是状态没有非更改的情况下更新状态
				if (vo.getSelection_current() >= vo.getSelection_count()
					&& vo.getDownload_status() != 2) {
					ContentValues cv = new ContentValues();
					cv.put(c_status, 2);
					getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=?", new String[]{vo.getSerial_id()});
					// Clamps only the returned bean. For example, current_set 4 with 3 episodes
					// shows 3, but the stored 4 stays.
					vo.setSelection_current(vo.getSelection_count());
					vo.setDownload_status(2);
				}
				cur.moveToNext();
			}
			cur.close();
		} catch (Exception e) {
			return null;
		} finally {
			dh.close();
		}
		return list;
	}

	/**
	 * 删除
	 * @param serial_ids String serial_id用","分隔
	 */
	public void deleteBySerialId(String serial_ids){
		try {
			String sql="";
			// Several items are trimmed and unquoted. A single item is unquoted only when the
			// whole string starts and ends with a quote; otherwise it is bound exactly as given,
			// spaces included.
			String[] ids = serial_ids.split("\\,");
			String[] args;
			if(ids.length > 1) {
				args = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					args[i] = unquote(ids[i]);
				}
				sql = "DELETE FROM " + TABLE_NAME + " WHERE " + c_serial_id + " IN (" + placeholders(args.length) + ")";
			}else{
				if(serial_ids.startsWith("'") && serial_ids.endsWith("'")){
					args = new String[]{unquote(serial_ids)};
				}else{
					args = new String[]{serial_ids};
				}
				sql = "DELETE FROM " + TABLE_NAME + " WHERE " + c_serial_id + "=?";
			}
			Log.v("sql", sql);
			getDBWrite().execSQL(sql, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dh.close();
		}
	}

	/**
	 * 修改漫画下载状态
	 * @param serial_id
	 * @param status
	 */
	public void updateTaskStatusSerial(String serial_id, int status){
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_status, status);
			getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=?", new String[]{serial_id});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally{
			dh.close();
		}
	}

	/**
	 * 生成更新Serial下载进度的SQL
	 * @param serial_id
	 * @param update
	 * @return sql
	 */
	public String updateSerialCurrentSetToSql(String serial_id, String update){
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE ").append(TABLE_NAME);
		// update is appended as given. For example, "+1" gives current_set=current_set+1.
		// serial_id is embedded as an escaped quoted literal rather than bound.
		sql.append(" SET ").append(c_current_set).append("=").append(c_current_set).append(update);
		sql.append(" WHERE ").append(c_serial_id).append("=").append(DatabaseUtils.sqlEscapeString(serial_id));
		return sql.toString();
	}

	private static String unquote(String item) {
		String value = item.trim();
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1).replace("''", "'");
		}
		return value;
	}

	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	
	/**
	 * Runs the SQL from updateSerialCurrentSetToSql on this instance's writable handle, then
	 * closes the helper.
	 */
	public void updateSerialCurrentSet(String serial_id, String update){
		try {
			getDBWrite().execSQL(updateSerialCurrentSetToSql(serial_id, update));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally{
			dh.close();
		}
	}
}
