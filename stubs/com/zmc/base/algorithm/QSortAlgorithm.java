/*
 * Stand-in for the sorting class of the maker's algorithm library (com.zmc.base.algorithm), which
 * is not available. Written from its four callers (the data dictionary panels and the profile
 * element panel).
 */
package com.zmc.base.algorithm;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts an array of strings in place and remembers where each sorted entry came from.
 * <p>
 * After {@link #sort}, {@link #getFinalPosition()}[i] is the index, in the array as it was before
 * the sort, of the entry now at position i. Callers use it to put a parallel list (the XML nodes
 * the keys were read from) into the same order. Null entries are allowed (callers leave the slots
 * of "#text" nodes empty) and count as smaller than any string. Entries that compare equal keep
 * their original order.
 */
public class QSortAlgorithm {

	private int[] finalPosition = new int[0];

	/**
	 * Sorts the array in place, case-sensitively.
	 */
	public void sort(String[] data, boolean ascending) {
		sort(data, ascending, false);
	}

	/**
	 * Sorts the array in place; the third argument makes the comparison ignore case.
	 */
	public void sort(final String[] data, final boolean ascending, final boolean ignoreCase) {
		Integer[] order = new Integer[data.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = Integer.valueOf(i);
		}
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int result = compareKeys(data[a.intValue()], data[b.intValue()], ignoreCase);
				return ascending ? result : -result;
			}
		});

		String[] copy = data.clone();
		finalPosition = new int[order.length];
		for (int i = 0; i < order.length; i++) {
			finalPosition[i] = order[i].intValue();
			data[i] = copy[finalPosition[i]];
		}
	}

	/**
	 * For each position of the sorted array, the index the entry had before the last sort. Empty
	 * before the first sort.
	 */
	public int[] getFinalPosition() {
		return finalPosition;
	}

	private static int compareKeys(String a, String b, boolean ignoreCase) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
	}
}
