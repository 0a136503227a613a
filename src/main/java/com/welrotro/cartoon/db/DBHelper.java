/*
 * Opens the app's SQLite database and, when the file is first created, builds the six tables by
 * running each table helper's CREATE_TABLE statement in turn. DBHelperComicPic,
 * DBHelperDownloadSelection and DBHelperDownloadSerial each keep their own instance of this class
 * and get readable and writable handles through it.
 */
package com.welrotro.cartoon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private final String TAG = DBHelper.class.getSimpleName();
    public final static String DB_NAME = "dxb.db";
    public final static int DB_VERSION = 1;
    protected Context mContext = null;

    public DBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBHelperSerial.CREATE_TABLE());
        db.execSQL(DBHelperLookHistory.CREATE_TABLE());
        db.execSQL(DBHelperValidity.CREATE_TABLE());
        db.execSQL(DBHelperComicPic.CREATE_TABLE());
        db.execSQL(DBHelperDownloadSerial.CREATE_TABLE());
        db.execSQL(DBHelperDownloadSelection.CREATE_TABLE());
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    	if (!db.isReadOnly()) {
            db.execSQL("PRAGMA automatic_index = off;");//关闭自动创建索引
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "数据库版本更新：oldVersion="+oldVersion+",newVersion="+newVersion);
    }

}
