package com.teltatia.crickettrivia.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * Argument with a fixed value, parsed once from text as a String, Integer or Double. getArgument
 * keeps one instance per type and text in per-type caches and returns null for any other
 * FieldType. value ignores the record it is given.
 */
class StaticArgument extends Argument {
	
	/*
	 * A static argument represents an argument with a predetermined value
	 */

	private static final Map<FieldType,Map<String,StaticArgument>> cache;
	static {
		cache = new HashMap<FieldType,Map<String,StaticArgument>>();
		cache.put(FieldType.STRING, new HashMap<String,StaticArgument>());
		cache.put(FieldType.INT, new HashMap<String,StaticArgument>());
		cache.put(FieldType.DOUBLE, new HashMap<String,StaticArgument>());
	}
	
	private final Comparable value;
	
	public static StaticArgument getArgument(String text, FieldType type) {
		StaticArgument arg;
		if (type == FieldType.STRING || type == FieldType.INT || type == FieldType.DOUBLE) {
			if (cache.get(type).containsKey(text)) {
				arg = cache.get(type).get(text);
			} else {
				// Parsing happens here, so bad INT or DOUBLE text throws NumberFormatException
				// before anything is cached.
				arg = new StaticArgument(text, type);
				cache.get(type).put(text, arg);
			}
		} else {
			arg = null;
		}
		return arg;
	}
	
	private StaticArgument(String text, FieldType type) {
		switch (type) {
		case STRING:
			value = text;
			break;
		case INT:
			value = Integer.valueOf(text);
			break;
		case DOUBLE:
			value = Double.valueOf(text);
			break;
		default:
			value = null;
			break;
		}
	}

	@Override
	protected boolean canCache() {
		return true;
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}

	@Override
	public Comparable value(StatsRecord record) {
		return value;
	}

	@Override
	public int compareTo(Argument arg) {
		// Against another static argument the values are compared, which throws ClassCastException
		// when their kinds differ, e.g. a String against an Integer. Any other kind of argument
		// ranks lower.
		return arg instanceof StaticArgument ? value.compareTo(((StaticArgument)arg).value) : 1;
	}

	public boolean equals(Argument arg) {
		return compareTo(arg) == 0;
	}

	@Override
	public int hashCode() {
		return value.hashCode() * 31 + 37;
	}

	@Override
	public String toString() {
		// Strings are shown in quotes, e.g. "abc", so they can be told apart from numbers.
		return value instanceof String ? "\"" + value + "\"" : value.toString();
	}
}
