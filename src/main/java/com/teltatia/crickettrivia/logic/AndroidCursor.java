/*
 * Adapts an Android database cursor to the app's own Cursor interface by forwarding each call
 * unchanged, so logic code can read query results without touching Android types.
 */
package com.teltatia.crickettrivia.logic;

public class AndroidCursor implements Cursor {
	private final android.database.Cursor cursor;
	
	public AndroidCursor(android.database.Cursor cursor) {
		this.cursor = cursor;
	}
	
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public void close() {
		cursor.close();
	}

	@Override
	public boolean isAfterLast() {
		return cursor.isAfterLast();
	}

	/**
	 * Maps to moveToNext. A fresh Android query cursor sits before the first row, so callers must
	 * call next() once before reading any column.
	 */
	@Override
	public boolean next() {
		return cursor.moveToNext();
	}

	@Override
	public String[] getColumnNames() {
		return cursor.getColumnNames();
	}

	@Override
	public String getString(int x) {
		return cursor.getString(x);
	}

	@Override
	public int getInt(int x) {
		return cursor.getInt(x);
	}

	@Override
	public double getDouble(int x) {
		return cursor.getDouble(x);
	}

	@Override
	public boolean isNull(int x) {
		return cursor.isNull(x);
	}
}
