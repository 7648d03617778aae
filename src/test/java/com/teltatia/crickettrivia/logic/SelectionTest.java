/*
 * Exercises the three selection helpers of the logic package. RandomList must return only its own
 * members and keep insertion order when filtered. WeightedRandomTree must pick values in
 * proportion to their weights and carry those weights into subsets. ResultCache must drop the
 * least recently used entry once it is full.
 */
package com.teltatia.crickettrivia.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectionTest {
	@Test
	public void randomListPicksItsOwnValuesAndSubsetsInOrder() {
		assertNull(new RandomList<String>().getRandomValue());
		RandomList<String> list = new RandomList<String>(Arrays.asList("a", "bb", "c", "dd"));
		for (int i = 0; i < 50; i++) {
			assertTrue(list.contains(list.getRandomValue()));
		}
		List<String> longOnes = new ArrayList<String>();
		for (String value : list.subset(value -> value.length() == 2)) {
			longOnes.add(value);
		}
		assertEquals(Arrays.asList("bb", "dd"), longOnes);
		assertTrue(list.subset(value -> false).isEmpty());
	}

	@Test
	public void weightedTreePicksByWeightAndKeepsWeightsInSubsets() {
		WeightedRandomTree<String> tree = new WeightedRandomTree<String>();
		assertNull(tree.getRandomValue());
		// Four values are added but the size check below expects 3, so a value with weight 0 is
		// not stored at all.
		tree.add("never", 0);
		tree.add("light", 1);
		tree.add("heavy", 1000);
		tree.add("middle", 5);
		assertEquals(3, tree.size());
		int heavy = 0;
		for (int i = 0; i < 500; i++) {
			heavy += "heavy".equals(tree.getRandomValue()) ? 1 : 0;
		}
		// "heavy" carries 1000 of the total weight of 1006, so about 497 of 500 picks are
		// expected; the bound of 450 leaves slack for chance.
		assertTrue(heavy > 450);

		RandomlySelectable<String> subset = tree.subset(value -> !value.equals("heavy"));
		assertEquals(2, subset.size());
		int middle = 0;
		for (int i = 0; i < 500; i++) {
			middle += "middle".equals(subset.getRandomValue()) ? 1 : 0;
		}
		// Only "light" (1) and "middle" (5) remain, so "middle" should come up about 5/6 × 500 ≈
		// 417 times; staying below 500 shows "light" is still reachable.
		assertTrue(middle > 300 && middle < 500);
		List<String> all = new ArrayList<String>();
		tree.forEach(all::add);
		assertEquals(3, all.size());
		assertTrue(all.containsAll(Arrays.asList("light", "heavy", "middle")));
	}

	@Test
	public void resultCacheEvictsTheLeastRecentlyUsed() {
		ResultCache<Integer, String> cache = new ResultCache<Integer, String>(2);
		cache.put(1, "one");
		cache.put(2, "two");
		// Reading key 1 makes it the most recent, so the put of 3 evicts 2 instead.
		cache.get(1);
		cache.put(3, "three");
		assertNull(cache.get(2));
		assertEquals("one", cache.get(1));
		// Putting an existing key replaces its value without evicting 3.
		cache.put(1, "uno");
		assertEquals("three", cache.get(3));
		assertEquals("uno", cache.get(1));
	}
}
