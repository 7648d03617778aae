package com.teltatia.crickettrivia.logic;

/**
 * Collection contract for random picking, size checks and filtered subsets.
 */
public interface RandomlySelectable<T> extends Iterable<T> {
	T getRandomValue();
	int size();
	RandomlySelectable<T> subset(Filter<T> filter);
	boolean isEmpty();
}
