/*
 * Keeps one process-wide SQLite helper for a database whose three region tables (province, city,
 * county) are created together when the database is first opened at schema version 1. Callers get
 * it through getInstance and then insert rows or run queries. insert opens and closes the writable
 * database on each call, while query returns a live cursor that the caller must close.
 */
package com.oblanor.android.microloan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "jianghujiuji";
	/**
	 * Shared by every caller; created lazily inside the synchronized getInstance, so two threads
	 * cannot build two helpers.
	 */
	private static DatabaseHelper instance;

	// 创建省、城市、区县三张表
	private static final String CREATE_PROVINCE = "CREATE TABLE table_province (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "provinceId text, name text);";
	private static final String CREATE_CITY = "CREATE TABLE table_city (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "provinceId text, cityId text, name text);";
	private static final String CREATE_COUNTY = "CREATE TABLE table_county (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "cityId text, countyId text, name text);";

	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
	}

	public synchronized static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			if (context != null) {
				// The application context outlives any Activity, so the singleton does not keep a
				// screen alive; a null context is passed through unchanged.
				context = context.getApplicationContext();
			}

			// Version 1 means onCreate runs only when the database file does not exist yet, and
			// onUpgrade is reached only after this number is raised.
			instance = new DatabaseHelper(context, DATABASE_NAME, null, 1);
		}
		return instance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables are linked only by matching text ids (provinceId in table_city, cityId in
		// table_county), with no foreign keys.
		db.execSQL(CREATE_PROVINCE);
		db.execSQL(CREATE_CITY);
		db.execSQL(CREATE_COUNTY);
	}

	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		SQLiteDatabase database = instance.getWritableDatabase();
		long id = database.insert(table, nullColumnHack, values);
		// Closing here means each insert reopens the database on the next call.
		database.close();
		return id;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		// The database is left open because the returned cursor reads from it until the caller
		// closes the cursor.
		SQLiteDatabase database = instance.getWritableDatabase();
		Cursor cursor = database.query(table, columns, selection,
				selectionArgs, null, null, orderBy, limit);
		return cursor;
	}
}
