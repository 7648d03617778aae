/*
 * Predicate deciding whether a value, such as a StatsRecord, is accepted.
 */
package com.teltatia.crickettrivia.logic;

public interface Filter<T> {
	public boolean isValid(T t);
}
