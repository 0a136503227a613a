/*
 * Tracks each episode queued for download in download_selection: its order, status, total byte
 * size and bytes finished so far. addTask inserts the episode rows with zeros. Page progress is
 * then added to size_over, either here or by DBHelperComicPic.addComicPic, and the total size is
 * set on its own. selectSingleTask joins download_serial to choose the next episode to fetch.
 * Setting an episode's status to 3 also raises the series' current_set in download_serial by one.
 * Each method closes the shared helper in finally.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelperDownloadSelection {
	public static final String TABLE_NAME = "download_selection";
	/**
	 * These names are public because DBHelperComicPic and DBHelperDownloadSerial build SQL that
	 * uses them.
	 */
	public final static String c_serial_id = "serial_id";			//漫画id
	public final static String c_set_id ="set_id"; 				//单集id
	private final static String c_sort ="sort"; 					//顺序
	private final static String c_url ="url"; 						//正片地址
	public final static String c_status = "status";				//状态
	private final static String c_createtime = "createtime";		//创建时间
	private final static String c_size = "size";					//总大小
	public final static String c_size_over = "size_over";			//已完成大小
	
	/**
	 * volatile for the double-checked getInstance below.
	 */
	private static volatile DBHelperDownloadSelection instance = null;
    private DBHelper dh = null;
  
	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_set_id).append(" VARCHAR,");
		sql.append(c_sort).append(" INTEGER,");
		sql.append(c_url).append(" VARCHAR,");
		sql.append(c_status).append(" INTEGER,");
		sql.append(c_createtime).append(" INTEGER,");
		sql.append(c_size).append(" INTEGER,");
		sql.append(c_size_over).append(" INTEGER)");
		return sql.toString();
	}
	
	public static DBHelperDownloadSelection getInstance() {
		if (instance == null) {
	        synchronized (DBHelperDownloadSelection.class) {
	          if (instance == null) {
	            instance = new DBHelperDownloadSelection();
	          }
	        }
	      }
		return instance;
	}
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private DBHelperDownloadSelection() {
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
	 * 添加下载进度
	 * @param serical_id
	 * @param list
	 */
	public void addTask(String serical_id, ArrayList<BeanComicSerial> list){
		try {
			ContentValues cv = new ContentValues();
			// Seconds since the epoch. All rows from one call share this createtime, so within one
			// batch selectSingleTask orders episodes by status and then by sort.
			long time = System.currentTimeMillis()/1000;
			for(BeanComicSerial bean : list) {
				cv = new ContentValues();
				cv.put(c_serial_id, serical_id);
				cv.put(c_set_id, bean.getSet_id());
				cv.put(c_sort, bean.getSort());
				cv.put(c_url, "");
				// Status 0 is the starting state. selectSingleTask picks rows with status 0 or 1.
				cv.put(c_status, 0);
				cv.put(c_createtime, time);
				cv.put(c_size, 0);
				cv.put(c_size_over, 0); //初始值获取比较麻烦，所以每张图片下载完成后累加
				// No check is made for an existing row, so adding the same episode twice stores
				// two rows for it.
				getDBWrite().insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
    	} finally{
    		dh.close();
    	}
	}
	
	/**
	 * 删除
	 * @param serial_ids
	 */
	public void deleteBySerialId(String serial_ids){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id);
			// For example, "'x','y'" gives IN (?,?) with x and y bound. A single item uses =?
			// after unquote trims it.
			String[] ids = serial_ids.split("\\,");
			String[] args;
			if(ids.length > 1) {
				args = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					args[i] = unquote(ids[i]);
				}
				sql.append(" IN (").append(placeholders(args.length)).append(")");
			}else{
				args = new String[]{unquote(ids[0])};
				sql.append("=?");
			}
			Log.v("sql", sql.toString());
			getDBWrite().execSQL(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
    		dh.close();
    	}
	}
	
	/**
	 * 删除
	 * @param serial_id
	 * @param set_ids
	 */
	public void deleteBySetId(String serial_id, String set_ids){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" AND ").append(c_set_id);
			// Index 0 is taken by the series id. For example, set_ids "4,7" gives args {serial_id,
			// "4", "7"}.
			String[] sets = set_ids.split("\\,");
			String[] args;
			if(sets.length > 1) {
				args = new String[sets.length + 1];
				args[0] = serial_id;
				for (int i = 0; i < sets.length; i++) {
					args[i + 1] = unquote(sets[i]);
				}
				sql.append(" IN (").append(placeholders(sets.length)).append(")");
			}else{
				args = new String[]{serial_id, unquote(sets[0])};
				sql.append("=?");
			}
			Log.v("sql", sql.toString());
			getDBWrite().execSQL(sql.toString(), args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
    		dh.close();
    	}
	}

	/**
	 * Strips one pair of surrounding single quotes and turns doubled quotes into one, after
	 * trimming. For example, "'a''b'" becomes a'b.
	 */
	private static String unquote(String item) {
		String value = item.trim();
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1).replace("''", "'");
		}
		return value;
	}

	/**
	 * Returns count question marks joined by commas. For example, 2 gives "?,?".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	
	/**
	 * 查看某下载记录的选集选单，返回map
	 * @param serial_id
	 * @return map
	 */
	public HashMap<String, BeanDownloadSelection> selectSelectionToMap(String serial_id){
		// Keys are set_id. If two rows share a set_id, the later one in sort order replaces the
		// earlier. Returns null, not an empty map, when the list is null or empty.
		ArrayList<BeanDownloadSelection> list = selectSelection(serial_id);
		HashMap<String, BeanDownloadSelection> map = null;
		if(list !=null && list.size() > 0) {
			map = new HashMap<String, BeanDownloadSelection>();
			for(BeanDownloadSelection bean : list) {
				map.put(bean.getSet_id(), bean);
			}
		}
		return map;
	}
	
	/**
	 * 查看某下载记录的选集选单
	 * @param serial_id
	 * @return
	 */
	public ArrayList<BeanDownloadSelection> selectSelection(String serial_id){
		ArrayList<BeanDownloadSelection> list = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(c_set_id).append(",");
			sql.append(c_sort).append(",");
			sql.append(c_status).append(",");
			sql.append(c_size).append(",");
			sql.append(c_size_over).append(",");
			sql.append(c_createtime);
			sql.append(" FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" ORDER BY ").append(c_sort);
			Log.v("sql", sql.toString());
			Cursor cur = getDBRead().rawQuery(sql.toString(), new String[]{serial_id});
			// Returns null, not an empty list, when the series has no episodes.
			if(cur.getCount() <= 0){
				cur.close();
				return null;
			}
			list = new ArrayList<BeanDownloadSelection>();
			while(cur.moveToNext()){
				// Column order: 0 set_id, 1 sort, 2 status, 3 size, 4 size_over, 5 createtime.
				// serial_id is taken from the argument.
				BeanDownloadSelection bean = new BeanDownloadSelection(serial_id, cur.getString(0), cur.getInt(1), cur.getInt(2), cur.getInt(3), cur.getInt(4), cur.getLong(5));
				list.add(bean);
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
	 * 查看某选集对象
	 * @param serial_id
	 * @param set_id
	 * @return
	 */
	public BeanDownloadSelection selectSelectionSet(String serial_id, String set_id){
		BeanDownloadSelection bean = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(c_set_id).append(",");
			sql.append(c_sort).append(",");
			sql.append(c_status).append(",");
			sql.append(c_size).append(",");
			sql.append(c_size_over).append(",");
			sql.append(c_createtime);
			sql.append(" FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" AND ").append(c_set_id).append("=?");
			// Only the first row is read, so when there are duplicate rows the ORDER BY decides
			// which one is returned.
			sql.append(" ORDER BY ").append(c_sort);
			Log.v("sql", sql.toString());
			Cursor cur = getDBRead().rawQuery(sql.toString(), new String[]{serial_id, set_id});
			if(cur.getCount() <= 0){
				cur.close();
				return null;
			}
			cur.moveToFirst();
			bean = new BeanDownloadSelection(serial_id, cur.getString(0), cur.getInt(1), cur.getInt(2), cur.getInt(3), cur.getInt(4), cur.getLong(5));
			cur.close();
		} catch (Exception e) {
			return null;
		} finally {
			dh.close();
		}
		return bean;
	}
	
	/**
	 * 查询要下载的下载记录选集：
	 * 已添加下载的漫画中，排在最前的一条未完成的选集
	 * @return
	 */
	public BeanDownloadSelection selectSingleTask(){
		// Only series whose download_serial status is 1 qualify, and only their episodes with
		// status 0 or 1. The oldest createtime comes first, then status 1 before status 0, then
		// the lowest sort. For example, with the same createtime, sort 2 at status 1 beats sort 1
		// at status 0. The WHERE test on b drops series that have no episode rows. b.url is read
		// into ent_url, and addTask stores it empty.
		String sql = "SELECT a.serial_id,a.type,b." + c_set_id + ",b." + c_sort + ",b." + c_url 
				+ " FROM " + DBHelperDownloadSerial.TABLE_NAME+" a"
				+ " LEFT JOIN " + TABLE_NAME + " b"
				+ " ON a.serial_id=b." + DBHelperDownloadSelection.c_serial_id 
				+ " WHERE a.status=1"
				+ " AND b." + c_status + "<=1" 
				+ " ORDER BY b." + c_createtime + ", b." + c_status + " DESC, b." + c_sort 
				+ " LIMIT 1";
		Log.i("sql", sql);
		BeanDownloadSelection bean = null;
		try {
			Cursor cur = getDBRead().rawQuery(sql, null);
			// null means there is nothing left to download.
			if(cur.getCount() == 0){
				cur.close();
				return null;
			}
			cur.moveToFirst();
			bean = new BeanDownloadSelection();
			bean.setSerial_id(cur.getString(0));
			bean.setType(cur.getInt(1));
			bean.setSet_id(cur.getString(2));
			bean.setSort(cur.getInt(3));
			bean.setEnt_url(cur.getString(4));
			cur.close();
		} catch (Exception e) {
			return null;
		} finally {
			dh.close();
		}
		return bean;
	}
	
	/**
	 * 设置单集大小
	 * @param serial_id
	 * @param set_id
	 * @param size
	 */
	public void updateSelectionSize(String serial_id, String set_id, int size){
		try {
			ContentValues cv = new ContentValues();
			// Overwrites the total size. Unlike size_over, it is not added to.
			cv.put(c_size, size);
			getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=? AND "+ c_set_id + "=?", new String[]{serial_id, set_id});
		} catch (Exception e) {
			e.printStackTrace();
			return;
    	} finally{
    		dh.close();
    	}
	}
	
	/**
	 * 累加下载进度
	 * @param serial_id
	 * @param set_id
	 * @param size_progress
	 */
	public void updateSelectionSizeProgress(String serial_id, String set_id, int size_progress){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE ").append(TABLE_NAME);
			// The int is written into the SQL text. For example, size_over 1000 with size_progress
			// 500 becomes 1500, and a negative value subtracts.
			sql.append(" SET ").append(c_size_over).append("=").append(c_size_over).append("+").append(size_progress);
			sql.append(" WHERE ").append(c_serial_id).append("=?");
			sql.append(" AND ").append(c_set_id).append("=?");
			getDBWrite().execSQL(sql.toString(), new Object[]{serial_id, set_id});
		} catch (Exception e) {
			e.printStackTrace();
			return;
    	} finally{
    		dh.close();
    	}
	}
	
	/**
	 * 修改单集状态，并修改漫画下载状态
	 * @param serial_id
	 * @param set_id
	 * @param status
	 */
	public void updateSelectionStatus(String serial_id, String set_id, int status){
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_status, status);
			getDBWrite().update(TABLE_NAME, cv, c_serial_id + "=? AND "+ c_set_id + "=?", new String[]{serial_id, set_id});
			//下载单集结束，更新Serial下载进度
			if(status == 3) {
				// The SQL comes from DBHelperDownloadSerial, with serial_id escaped as a literal,
				// but it runs on this class's own writable handle.
				getDBWrite().execSQL(DBHelperDownloadSerial.getInstance().updateSerialCurrentSetToSql(serial_id, "+1"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
    	} finally{
    		dh.close();
    	}
	}
}
