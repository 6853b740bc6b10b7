package com.sec.splus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sec.splus.util.DebugLog;

public class DBManager extends SQLiteOpenHelper {
	private String  TAG             = DBManager.class.getSimpleName();
	private static final String DATABASE_NAME       = "com.sec.splus.db";
	/**
	 * Raising this value triggers onUpgrade, which deletes all stored rows.
	 */
	public static final int    DATABASE_VERSION    = 6;

	// Constructor
	public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The name, factory and version arguments are ignored. The fixed name and version are
		// always used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Called when no database exists in disk and the helper class needs
	// to create a new one.
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.d(TAG, "CREATE :: IMEI_DATA");

		StringBuilder builder = new StringBuilder();
	    builder.append("CREATE TABLE IF NOT EXISTS [IMEI_DATA]");
	    builder.append("(");
		builder.append("[USER_ID]        VARCHAR(50),");
		builder.append("[USER_PASS]      VARCHAR(50),"); 
		builder.append("[IMEI]           VARCHAR(500) NOT NULL ON CONFLICT FAIL,");
		builder.append("[DFLAG]          VARCHAR(50),");
		builder.append("[SALESDATE]      VARCHAR(50),"); 
		builder.append("[RVALUE]         VARCHAR(50),");
		builder.append("[STYPE]          VARCHAR(50),");
		builder.append("[DATE]           INT64 NOT NULL ON CONFLICT FAIL,");
		// IMEI alone is unique, so inserting an IMEI that already exists fails even if DATE
		// differs.
		builder.append("CONSTRAINT [SPLUS_UNIQUE]  UNIQUE      ([IMEI]),");
		builder.append("CONSTRAINT [SPLUS_PRIMARY] PRIMARY KEY ([DATE],[IMEI])");
		builder.append(");");
	    db.execSQL(builder.toString());		
	}
	
	// Called when there is a database version mismatch meaning that
	// the version of the database on disk needs to be upgraded to
	// the current version.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.d(TAG, "DBManager::onUpgrade");
		// Any version change drops the table and its data, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS [IMEI_DATA]");
		onCreate(db);
	}
	
	/**
	 * Returns null if the database cannot be opened. Every error is swallowed, so callers must
	 * check for null.
	 */
	public SQLiteDatabase initSQLite(Context _Context, DBManager _DBManager){
		SQLiteDatabase mdb = null;
		try {
			mdb =  _DBManager.getWritableDatabase(); 
		} catch (SQLiteException e) {                                                
		} catch (Throwable th) {                                                     
		}
		return mdb;
	}	
}
