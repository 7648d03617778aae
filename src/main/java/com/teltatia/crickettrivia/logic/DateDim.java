/*
 * Converts between calendar dates and integer day numbers counted from the start of 1800, and
 * between English month names and month numbers. One shared instance is used, and getEndOfTime
 * exposes a fixed large day number.
 */
package com.teltatia.crickettrivia.logic;

import java.util.Calendar;
import java.util.Date;

public class DateDim {
	private static final int END_OF_TIME = 99999999;
	private static final int START_YEAR = 1800;
	private static final int START_LEAP_YEAR = 1804;
	private static final int DAYS_IN_YEAR = 365;
	
	private static final DateDim INSTANCE;
	
	static {
		INSTANCE = new DateDim();
	}
	
	public static DateDim getInstance() {
		return INSTANCE;
	}
	
	public int getEndOfTime() {
		return END_OF_TIME;
	}
	
	private static final String[] MONTHS = {"January",
									  		"February",
									  		"March",
									  		"April",
									  		"May",
									  		"June",
									  		"July",
									  		"August",
									  		"September",
									  		"October",
									  		"November",
									  		"December"};	
	
	private DateDim() { }
	
	/**
	 * Expects at least eight leading digits laid out as yyyyMMdd, such as "19050317".
	 */
	public int toDateDimId(String date) {
		return toDateDimId(Integer.parseInt(date.substring(0, 4)), 
						   Integer.parseInt(date.substring(4, 6)),
						   Integer.parseInt(date.substring(6, 8)));
	}
	
	public int toDateDimId(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		return toDateDimId(cal);
	}
	
	public int toDateDimId(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return toDateDimId(cal);
	}
	
	public int toDateDimId(Calendar date) {
		int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
		int year = date.get(Calendar.YEAR);
		// Adds the days of earlier whole years, the leap days counted from 1804 and the day of the
		// year. After 1900 one leap day fewer is counted, because 1900 was not a leap year. For 1
		// January 1808: 4/4 = 1, plus 8 × 365 = 2920, plus 1, gives 2922.
		return (year - START_LEAP_YEAR - (year <= 1900 ? 0 : 1)) / 4 + 
			   (year - START_YEAR) * DAYS_IN_YEAR +
			   dayOfYear;
	}
	
	/**
	 * Needs the full month name, matched case-sensitively; unknown names give 0.
	 */
	public int getMonth(String month) {
		int index = 0;
		for (String m : MONTHS) {
			if (month.equals(m)) {
				return index + 1;
			}
			index++;
		}
		
		return 0;
	}
	
	/**
	 * Matches the first three letters, so "Mar" gives 3; unknown names give 0.
	 */
	public int getMonthAbbrev(String month) {
		int index = 0;
		for (; index < MONTHS.length; ++index) {
			if (month.equals(MONTHS[index].substring(0, 3))) {
				return index + 1;
			}
		}
		
		return 0;
	}	
	
	public int[] toDateComponents(int dateDimId) {
		Calendar cal = Calendar.getInstance();
		// A lenient Calendar rolls day 2922 of January 1800 forward into later months and years,
		// giving 1 January 1808.
		cal.set(START_YEAR, Calendar.JANUARY, dateDimId);
		return new int[] {cal.get(Calendar.YEAR),
						  cal.get(Calendar.MONTH) + 1,
						  cal.get(Calendar.DAY_OF_MONTH)};
	}
	
	public int getToday() {
		return toDateDimId(Calendar.getInstance());
	}
	
	/**
	 * Formats as month name, day and year, such as "January 1, 1808".
	 */
	public String toString(int dateDimId) {
		int[] dateComponents = toDateComponents(dateDimId);
		return MONTHS[dateComponents[1] - 1] + 
			   " " +
			   dateComponents[2] + 
			   ", " + 
			   dateComponents[0];
	}
}
