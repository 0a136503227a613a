/*
 * Keeps ad statistics in a private SQLite file and hands them back aggregated. init stores the
 * Context and makes sure the file holds the current schema, so it must run before insertRecord or
 * loadRecords; until then dbPath is empty. Each statement opens and closes its own connection
 * through execSql, and the public calls lock on the shared singleton. loadRecords sums rows per
 * reg_id, plat and a_type, then deletes every row, so each count is returned at most once.
 */
package com.telnetec.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class AdDatabase {

	private static AdDatabase instance;
	
	/**
	 * Schema number stored in the version table; prepareDatabase deletes and rebuilds a file
	 * holding any other number.
	 */
	private int version = 3;
		
	private Context context;
	
	private String dbPath = "";
	
	private String dbName = "wyad.db";
	
	private AdDatabase() {		
	}
	
	public static AdDatabase getInstance() {
		if (instance == null ) {
			instance = new AdDatabase();
		}
		return instance;
	}
	
	/**
	 * Returns 0 when the database is ready, -1 when prepareDatabase fails, and -99 for anything
	 * thrown outside it. For example, init(null) gives -1, because the null context throws inside
	 * prepareDatabase, which turns that into false.
	 */
	public final int init(Context context) {
		synchronized (this) {	
			try {
				releaseContext();
				
				this.context = context;
								
				if (!prepareDatabase()) {
					return -1;
				}
			} catch (Throwable e) {
				return -99;
			}
			
			return 0;
		}
	}
	
	private void releaseContext() {
		context = null;
	}
	
	private boolean prepareDatabase() {
		try {
			// Dereferences the context first, so a null context throws here and the method returns
			// false before any path is built.
			context.getApplicationInfo();

			String dbFileName = StorageUtils.getDataDirectory(context);
			dbPath = new File(dbFileName + "/" + dbName).getAbsolutePath();

			if (!StorageUtils.fileExists(dbFileName)) {
				File dataDirectory = new File(dbFileName);
				dataDirectory.mkdir();
			}

			// an existing database is kept only when its schema version matches
			if (StorageUtils.fileExists(dbPath)) {				
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
						dbPath, null);

				try {
					Cursor cursor = db
							.rawQuery("SELECT number FROM version", null);
					// An empty version table or a failing query, such as one against a missing
					// table, falls through to deleting the file.
					if (cursor.moveToNext() && cursor.getInt(0) == version) {
						cursor.close();
						return true;
					}
					cursor.close();
				} catch (Throwable e) {
				} finally {
					db.close();
				}

				// Reached only for a mismatched or unreadable file; its old rows are dropped, and
				// the statements below recreate the file from scratch.
				StorageUtils.deleteFile(dbPath);
			}

			// openOrCreateDatabase inside execSql creates the file on this first statement. The
			// column order here fixes the positional order of the INSERT in insertRecord and the
			// indexes that AdStatRecord.loadFromCursor reads.
			if (!execSql("CREATE TABLE wyad (reg_id TEXT NOT NULL,plat TEXT NOT NULL," +
					"a_type TEXT NOT NULL,req INTEGER NOT NULL, show INTEGER NOT NULL, cc INTEGER NOT NULL, dc INTEGER NOT NULL, ic INTEGER NOT NULL, oc INTEGER NOT NULL)")) {
				return false;
			}

			if (!execSql("CREATE TABLE version (number INT PRIMARY KEY, date TEXT NOT NULL)")) {
				return false;
			}

			if (!execSql(String
					.format("INSERT INTO version VALUES (%d, '%s')", version,
							"2013-11-22 00:00:00"))) {
				return false;
			}

			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Opens a fresh connection per statement and closes it whether or not the statement succeeds;
	 * returns true only when both the open and the statement succeed.
	 */
	private boolean execSql(String text, Object... args) {
		boolean result = false;
		try {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);			
			try {
				db.execSQL(text, args);
			} catch (Throwable e) {
				return result;
			} finally {
				db.close();
			}				

			result = true;
		} catch (Throwable e) {
		}
		return result;
	}
	
	public final boolean insertRecord(String regId, String plat, String aType, int reqCount, int showCount, int clickCount,
			                          int downloadCount, int installCount, int openCount) {
		boolean result = false;

		try {
			synchronized (this) {
				
				// String.valueOf turns a null argument into the text "null", so the NOT NULL
				// columns never reject a missing id, platform or type.
				result = execSql("INSERT INTO wyad VALUES (?, ?, ?, ? , ? , ? , ? , ? , ?)",
						String.valueOf(regId), String.valueOf(plat), String.valueOf(aType),
						reqCount, showCount, clickCount, downloadCount, installCount, openCount);
			}
		} catch (Throwable e) {
		}	

		return result;
	}
	
	public final boolean insertRecord(AdStatRecord record) {
		return insertRecord(record.regId, record.platform,record.adType, record.reqCount,record.showCount,
				            record.clickCount,record.downloadCount,record.installCount,record.openCount);
	}

	public final Vector loadRecords() {		
		Vector records = new Vector();
		
		try {
			synchronized (this) {
				SQLiteDatabase db = null;

				try {
					db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
				} catch (Throwable e) {
					// A file that cannot be opened yields an empty Vector, the same as an empty
					// table.
					return records;
				}
				
				//client中根据平台和广告位类型合并广告数据
				try {
						// Reads go by column position, not by alias. Two inserted rows for r1, p,
						// banner with req 1, show 1, cc 0 and req 2, show 0, cc 1 come back as one
						// record with req 3, show 1, cc 1.
						Cursor cursor = db.rawQuery("SELECT reg_id, plat,a_type, sum(req) As reqtotal, sum(show) As showtotal ,sum(cc) As cctotal,sum(dc) As ictotal,sum(ic) As  ictotal,sum(oc) As octaal FROM wyad group by reg_id,plat,a_type", null);

						while (cursor.moveToNext()) {
							AdStatRecord rec = new AdStatRecord();
							// Rows whose fields fail to read are dropped and not returned.
							if (rec.loadFromCursor(cursor, context) == 0) {
								records.add(rec);
							}
						}

						cursor.close();
						
						// Runs only once the cursor has been read without error, and deletes every
						// row, so a caller that loses the returned records loses those counts. If
						// the delete fails, the rows stay and are summed again on the next call.
						clearRecords();
					} catch (Throwable e) {
					} finally {
						db.close();
					}

				}
		} catch (Throwable e) {
		}

		return records;
	}
	
	private boolean clearRecords() {
		boolean result = false;
		
		try {
			synchronized (this) {
				result = execSql(String.format("DELETE FROM wyad"));
			}
		} catch (Throwable e) {
		}
		
		return result;
	}
}
