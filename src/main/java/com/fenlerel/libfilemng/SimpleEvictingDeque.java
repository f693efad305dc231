/*
 * Keeps a deque that holds at most one element, with insertions going to the head: add, untimed
 * offer and put route through offerFirst, which evicts the tail element when full so the newest
 * element wins.
 */
package com.fenlerel.libfilemng;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class SimpleEvictingDeque<E> extends LinkedBlockingDeque<E> {

	public SimpleEvictingDeque() {
		super(1);
	}

	@Override
	public boolean add(E e) {
		addFirst(e);
		return true;
	}

	@Override
	public boolean offer(E e) {
		return offerFirst(e);
	}

	@Override
	public void put(E e) throws InterruptedException {
		// The result is ignored, so put never waits for space.
		offerFirst(e);
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		return offerFirst(e, timeout, unit);
	}

	@Override
	public boolean offerFirst(E e)
	{
		if (super.offerFirst(e))
			return true;
		// queue is full

		pollLast();
		// Retries after dropping the tail; it can still fail if another thread inserted in
		// between.
		return super.offerFirst(e);
	}
}
