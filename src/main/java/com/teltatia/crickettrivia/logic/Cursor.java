/*
 * Row-by-row read access to query results, independent of the Android database classes.
 */
package com.teltatia.crickettrivia.logic;

public interface Cursor {
	boolean moveToFirst();
	void close();
	boolean isAfterLast();
	boolean next();
	String[] getColumnNames();
	String getString(int x);
	int getInt(int x);
	double getDouble(int x);
	boolean isNull(int x);
}
