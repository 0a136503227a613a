/*
 * Keeps a local table of serials with their title and cover, written through a lazily created
 * singleton. Callers pass BeanComic objects to addTask for one comic or addAllTask for a list.
 * Both go through save, which updates the row whose serial_id equals the bean's dx_id and inserts
 * a new row only when no row changed. Each public writer is synchronized, opens the database
 * through the shared DBHelper and closes it in its finally block.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.List;

/**
 * One row per serial seen in the app (title and cover), joined by the download list.
 */
public class DBHelperSerial {
	public static final String TABLE_NAME = "serial";
	private final static String c_serial_id = "serial_id";		//漫画id
	private final static String c_title = "title";				//漫画名
	private final static String c_cover = "cover";				//封面
	private final static String c_createtime = "createtime";	//创建时间

	private static volatile DBHelperSerial instance = null;
	private DBHelper dh = null;

	/**
	 * The table has no primary key or unique constraint, so one row per serial_id depends on save
	 * updating before it inserts.
	 */
	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_title).append(" VARCHAR,");
		sql.append(c_cover).append(" VARCHAR,");
		sql.append(c_createtime).append(" INTEGER)");
		return sql.toString();
	}

	/**
	 * Double-checked locking; the volatile field lets other threads see the instance only once it
	 * is fully built.
	 */
	public static DBHelperSerial getInstance() {
		if (instance == null) {
			synchronized (DBHelperSerial.class) {
				if (instance == null) {
					instance = new DBHelperSerial();
				}
			}
		}
		return instance;
	}

	private DBHelperSerial() {
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
	}

	/**
	 * Recreates the helper if it is null, then opens a writable database.
	 */
	public SQLiteDatabase getDBWrite(){
		if (dh == null) {
			dh = new DBHelper(SoftApplication.getContext(), null);
		}
		return dh.getWritableDatabase();
	}

	/**
	 * 添加或更新漫画信息
	 * @param bean
	 */
	public synchronized void addTask(BeanComic bean){
		try {
			save(getDBWrite(), bean);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			dh.close();
		}
	}

	/**
	 * 批量添加或更新漫画信息
	 * @param list
	 */
	public synchronized void addAllTask(List<BeanComic> list){
		SQLiteDatabase db = null;
		try {
			db = getDBWrite();
			// The whole list is one transaction: if any save throws, setTransactionSuccessful is
			// skipped and endTransaction rolls every row back.
			db.beginTransaction();
			for (BeanComic bean : list) {
				save(db, bean);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// inTransaction is false if getDBWrite or beginTransaction failed, so endTransaction
			// is only called for a transaction that was started.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			dh.close();
		}
	}

	// An existing serial_id gets its title and cover updated; a new one is inserted.
	private void save(SQLiteDatabase db, BeanComic bean){
		ContentValues cv = new ContentValues();
		cv.put(c_title, bean.getName());
		cv.put(c_cover, bean.getCover());
		if (db.update(TABLE_NAME, cv, c_serial_id + "=?", new String[]{bean.getDx_id()}) <= 0) {
			cv.put(c_serial_id, bean.getDx_id());
			// createtime is in seconds and is set only on insert, so later updates keep the time
			// the serial was first stored.
			cv.put(c_createtime, System.currentTimeMillis()/1000);
			db.insert(TABLE_NAME, null, cv);
		}
	}
}
