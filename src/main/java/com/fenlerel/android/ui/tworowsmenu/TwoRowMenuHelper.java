/*
 * Holds a shared collection whose contains and containsAll accept every argument, for callers
 * needing a filter that matches anything.
 */
package com.fenlerel.android.ui.tworowsmenu;

import java.util.Collection;
import java.util.HashSet;

public class TwoRowMenuHelper {
	/**
	 * A set that reports every element as contained
	 */
	public static final Collection<Integer> matchAllSet = new HashSet<Integer>() {
		@Override
		public boolean containsAll(Collection<?> collection) {
			return true;
		};

		@Override
		public boolean contains(Object object) {
			return true;
		};
	};
}
