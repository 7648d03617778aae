package com.teltatia.crickettrivia.logic;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list in which every value is equally likely to be picked.
 */
public class RandomList<T> extends ArrayList<T> implements RandomlySelectable<T> {
	private static final long serialVersionUID = 1L;

	public RandomList() {
	}

	public RandomList(Collection<? extends T> values) {
		super(values);
	}

	/**
	 * Returns null for an empty list.
	 */
	public T getRandomValue() {
		return isEmpty() ? null : get((int) (Math.random() * size()));
	}

	/**
	 * Keeps the matching values in their order.
	 */
	public RandomlySelectable<T> subset(Filter<T> filter) {
		RandomList<T> subset = new RandomList<T>();
		for (T value : this) {
			if (filter.isValid(value)) {
				subset.add(value);
			}
		}
		return subset;
	}
}
