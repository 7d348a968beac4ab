/*
 * Keeps a bounded FIFO history of recent objects for duplicate checks. When the history is full,
 * add drops the oldest 30% of entries before it inserts the new one.
 */
package com.norvono.im.message.handler;

import java.util.concurrent.ArrayBlockingQueue;

public class HistQueue {

	private ArrayBlockingQueue<Object> q;
	private int size;
	
	public HistQueue(int size) {
		this.size = size;
		q = new ArrayBlockingQueue<Object>(size);
	}
	
	public synchronized void add(Object val) {
		if (val != null) {
			try {
				q.add(val);
			} catch (IllegalStateException e) {
				// Example: with 10 entries at capacity 10, remain(70) removes 3. If that removes
				// nothing, as with very small sizes, the single oldest entry goes instead.
				remain(70);
				if (q.remainingCapacity() == 0) {
					q.remove();
				}
				q.add(val);
			}
		}
	}
	
	public synchronized boolean isDup(Object val) {
		boolean result = false;
		if (q.contains(val)) {
			result = true;
		}
		return result;
	}
	
	public synchronized void remain(int n) {
		if (n == 0) {
			q.clear();
		} else {
			// Keeps n percent, with the deleted count rounded down. For example, n = 70 and 7
			// entries gives (30/100)*7 = 2.1, so 2 are deleted. n = 0 clears all entries.
			int delNum = (int) ((100 - n) / 100f * q.size());
			if (q.size() < delNum) {
				delNum = q.size();
			}

			for (int i = 0; i < delNum; i++) {
				q.remove();
			}
		}
	}
}
