/*
 * Holds one SQLite helper for the "cricket_quiz" database, created by initialise(Context) and
 * released by cleanup(). It runs raw SQL text and returns results through the app's Cursor
 * interface.
 */
package com.teltatia.crickettrivia.logic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter extends SQLiteOpenHelper {
	private static final String DB_NAME = "cricket_quiz";
	private static DatabaseAdapter instance;
	
	/**
	 * Only the first call creates the helper; getInstance() returns null before it and after
	 * cleanup().
	 */
	public static void initialise(Context context) {
		if (instance == null)
			instance = new DatabaseAdapter(context);
	}
	
	public static DatabaseAdapter getInstance() {
		return instance;
	}
	
	public static void cleanup() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
	
	private DatabaseAdapter(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			              int oldVersion,
			              int newVersion) {
		
	}
	
	public Cursor runSql(String sql) {
		return new AndroidCursor(getReadableDatabase().rawQuery(sql, null));
	}
	
	public void runWriteSql(String sql) {
		getWritableDatabase().execSQL(sql);
	}
	
	/**
	 * select and both lookup overloads only build SQL text: select("question where id = 3") runs
	 * "select * from question where id = 3".
	 */
	public Cursor select(String sql) {
		return runSql("select * from " + sql);
	}
	
	public Cursor lookup(String table, int id) {
		return select(table + " where id = " + id);
	}

	public Cursor lookup(String table, int id, String column) {
		return runSql("select " + column + " from " + table + " where id = " + id);
	}
}
