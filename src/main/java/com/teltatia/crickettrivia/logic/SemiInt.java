package com.teltatia.crickettrivia.logic;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Number made of leading digits plus optional trailing text, e.g. "3rd". valueOf reuses one
 * instance per input string through a static cache and returns null for null. Ordering and the
 * numeric values use only the number; equals and hashCode also use the text.
 */
public class SemiInt extends Number implements Comparable<SemiInt> {
	
	/*
	 * A semiint object represents an integer with optional 
	 * trailing characters e.g. 1st, 2nd 3rd, ... It is up to
	 * you, however in order to use SQlite sorting with this
	 * object, all integers must be within range 00000 - 99999.
	 * This class is immutable.
	 */

	private static final long serialVersionUID = 234815L;

	private static final DecimalFormat sqliteFormat = new DecimalFormat("00000");
	private static final Map<String,SemiInt> cache = new HashMap<String,SemiInt>();
	
	private final Integer number;
	private final String text;
	
	public static SemiInt valueOf(String value) {
		SemiInt semiInt;
		if (value == null) {
			semiInt = null;
		} else {
			semiInt = cache.get(value);
			if (semiInt == null) {
				semiInt = new SemiInt(value);
				cache.put(value, semiInt);
			}
		}
		return semiInt;
	}
	
	private SemiInt(String value) {
		int nonNumericIndex;
		// Scans the leading digits, so '3rd' splits into 3 and 'rd'. A string with no leading
		// digits makes Integer.valueOf("") throw NumberFormatException. Leading zeros are lost, so
		// '007' prints as '7'.
		for (nonNumericIndex = 0; nonNumericIndex < value.length() && value.charAt(nonNumericIndex) >= '0'
				&& value.charAt(nonNumericIndex) <= '9'; nonNumericIndex++);
		number = Integer.valueOf(value.substring(0, nonNumericIndex));
		text = value.substring(nonNumericIndex);
	}
	
	@Override
	public int compareTo(SemiInt semiInt) {
		// Ignores the text, so '1st' and '1' compare as equal even though equals says they differ.
		return number.compareTo(semiInt.number);
	}

	@Override
	public byte byteValue() {
		return number.byteValue();
	}

	@Override
	public double doubleValue() {
		return number.doubleValue();
	}

	@Override
	public float floatValue() {
		return number.floatValue();
	}

	@Override
	public int intValue() {
		return number;
	}

	@Override
	public long longValue() {
		return number.longValue();
	}

	@Override
	public short shortValue() {
		return number.shortValue();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SemiInt 
				&& number.equals(((SemiInt)o).number)
				&& text.equals(((SemiInt)o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode() * 17 + number.hashCode() * 23 + 29;
	}

	@Override
	public String toString() {
		return number + text;
	}
	
	public String toSQLiteString() {
		// Pads to five digits so that text order matches numeric order, e.g. '3rd' becomes
		// '00003rd' and sorts before '00012th'. Values above 99999 get more digits and no longer
		// sort this way.
		return sqliteFormat.format(number.doubleValue()) +  text;
	}
}
