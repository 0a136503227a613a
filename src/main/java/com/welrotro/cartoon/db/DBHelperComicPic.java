/*
 * Stores one row per downloaded comic page (series id, episode id, order, pixel size and byte
 * size) and reads the rows back with file paths under the comic cache directory. Adding a page
 * also adds its byte size to the matching episode's size_over in download_selection, so that
 * episode's progress grows page by page. Every public query or write gets a handle from the shared
 * DBHelper and closes the helper in finally. The deletes take comma-separated id lists, with or
 * without single quotes, and bind each id as a parameter.
 */
package com.welrotro.cartoon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.util.SoftApplication;

import java.io.File;
import java.util.ArrayList;

public class DBHelperComicPic {
	public static final String TABLE_NAME = "comicPic";
	private final static String c_serial_id = "serial_id";		//漫画id
	private final static String c_set_id ="set_id"; 			//单集id
	private final static String c_sort ="sort"; 				//顺序
	private final static String c_url ="url"; 					//服务器地址
	private final static String c_path ="path"; 				//存储地址
	private final static String c_width = "width";				//图片宽度像素
	private final static String c_height = "height";			//图片高度像素
	private final static String c_size = "size";				//图片物理尺寸，字节
	
	/**
	 * volatile, so that the double-checked getInstance never hands out a half-built object to
	 * another thread.
	 */
	private static volatile DBHelperComicPic instance = null;
    private DBHelper dh = null;
  
	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_serial_id).append(" VARCHAR,");
		sql.append(c_set_id).append(" VARCHAR,");
		sql.append(c_sort).append(" INTEGER,");
		sql.append(c_url).append(" VARCHAR,");
		sql.append(c_path).append(" VARCHAR,");
		sql.append(c_width).append(" INTEGER,");
		sql.append(c_height).append(" INTEGER,");
		sql.append(c_size).append(" INTEGER)");
		return sql.toString();
	}
	
	/**
	 * The first check skips the lock once the instance exists. The second check, inside the lock,
	 * stops two threads that both saw null from each building an instance.
	 */
	public static DBHelperComicPic getInstance() {
		if (instance == null) {
	        synchronized (DBHelperComicPic.class) {
	          if (instance == null) {
	            instance = new DBHelperComicPic();
	          }
	        }
	      }
		return instance;
	}
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private DBHelperComicPic() {
		if (dh == null) {
    	    dh = new DBHelper(SoftApplication.getContext(), null);
	    }
	}
	
	/**
	 * Recreates dh if it is null, because the query methods close the helper after use and a later
	 * call must be able to open it again.
	 */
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
	 * 添加图片
	 * @param bean
	 */
	public void addComicPic(String serial_id, String set_id, BeanComicSet bean){
		try {
			ContentValues cv = new ContentValues();
			cv.put(c_serial_id, serial_id);
			cv.put(c_set_id, set_id);
			cv.put(c_sort, bean.getSort());
			// url and path are stored empty. selectComicPic builds the file path with getPicFile
			// instead of reading these columns.
			cv.put(c_url, "");
			cv.put(c_path, "");
			cv.put(c_width, bean.getWidth());
			cv.put(c_height, bean.getHeight());
			cv.put(c_size, bean.getFilesize());
			getDBWrite().insert(TABLE_NAME, null, cv);
			
			//更改总下载进度
			StringBuffer sql = new StringBuffer();
			// The size is appended as a number and the two ids are bound. For example, size_over
			// 120000 plus a 35000-byte page gives 155000 for that serial_id and set_id row.
			sql.append(" UPDATE ").append(DBHelperDownloadSelection.TABLE_NAME);
			sql.append(" SET ").append(DBHelperDownloadSelection.c_size_over).append("=").append(DBHelperDownloadSelection.c_size_over).append("+").append(bean.getFilesize());
			sql.append(" WHERE ").append(DBHelperDownloadSelection.c_serial_id).append("=?");
			sql.append(" AND ").append(DBHelperDownloadSelection.c_set_id).append("=?");
			getDBWrite().execSQL(sql.toString(), new Object[]{serial_id, set_id});
		} catch (Exception e) {
			e.printStackTrace();
			return;
    	} finally{
    		// Closing in finally releases the database after both success and failure.
    		dh.close();
    	}
	}
	
	/**
	 * 已下载图片的存储文件：漫画id/单集id/顺序
	 */
	public static File getPicFile(String serial_id, String set_id, int sort){
		// For example, serial "12", set "5" and sort 3 give <cache dir>/12/5/3.
		return new File(SoftApplication.getCacheComicPath(), serial_id + "/" + set_id + "/" + sort);
	}

	/**
	 * 某集已下载的图片（地址为存储文件），按顺序；没有时返回null
	 */
	public ArrayList<BeanComicSet> selectComicPic(String serial_id, String set_id){
		ArrayList<BeanComicSet> list = null;
		try {
			// DISTINCT folds identical rows that were stored twice for the same page into one.
			// ORDER BY sort returns the pages in reading order.
			String sql = "SELECT DISTINCT " + c_sort + "," + c_width + "," + c_height + "," + c_size + " FROM " + TABLE_NAME
					+ " WHERE " + c_serial_id + "=? AND " + c_set_id + "=? ORDER BY " + c_sort;
			Cursor cur = getDBRead().rawQuery(sql, new String[]{serial_id, set_id});
			while(cur.moveToNext()){
				// The list is created only when the first row arrives, so no matching rows gives
				// null, not an empty list.
				if(list == null) list = new ArrayList<BeanComicSet>();
				list.add(new BeanComicSet(cur.getInt(0), cur.getInt(1), cur.getInt(2), cur.getInt(3), getPicFile(serial_id, set_id, cur.getInt(0)).getPath()));
			}
			cur.close();
		} catch (Exception e) {
			// Any failure also returns null, which callers cannot tell apart from no rows.
			return null;
		} finally {
			dh.close();
		}
		return list;
	}
	
	/**
	 * 删除
	 * @param serial_ids
	 */
	public void deleteByMoreId(String serial_ids){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM ").append(TABLE_NAME);
			sql.append(" WHERE ").append(DBHelperComicPic.c_serial_id);
			// For example, "'a','b'" splits into two items, gives IN (?,?) and binds a and b.
			String[] ids = serial_ids.split("\\,");
			String[] args;
			if(ids.length > 1) {
				args = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					args[i] = unquote(ids[i]);
				}
				sql.append(" IN (").append(placeholders(args.length)).append(")");
			}else{
				// A single id matches the same rows whether passed as 'a', a or "a,".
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
			sql.append(" WHERE ").append(DBHelperComicPic.c_serial_id).append("=?");
			sql.append(" AND ").append(DBHelperComicPic.c_set_id);
			// args[0] holds the series id, so the episode ids start at index 1. For example, "1,2"
			// gives args {serial_id, "1", "2"} and IN (?,?).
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
	 * Trims the item and, if it is wrapped in single quotes, removes one outer pair and turns
	 * doubled quotes into one. For example, " 'o''k' " becomes o'k, while an unquoted item is only
	 * trimmed.
	 */
	private static String unquote(String item) {
		String value = item.trim();
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1).replace("''", "'");
		}
		return value;
	}

	/**
	 * For example, 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
}
