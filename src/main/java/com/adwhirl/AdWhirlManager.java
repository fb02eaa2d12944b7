/*
 * Keeps a cursor into the ration list and a count of tries since the last reset. With three
 * rations: getRation resets the count and returns index 0, two rollovers return indices 1 and 2,
 * and a third rollover returns null because tried is 3. An empty list always yields null, so the
 * modulo is never reached.
 */
package com.adwhirl;

import java.util.List;

import com.adwhirl.obj.Ration;

/**
 * Walks the rations in order. A new cycle moves on to the next ration; a failure rolls over to the
 * one after it until every ration has been tried since the last success.
 */
public class AdWhirlManager {
	private final List<Ration> rations;
	private int current = -1;
	private int tried = 0;

	public AdWhirlManager(List<Ration> rations) {
		this.rations = rations;
	}

	/** The next ration in order, for a new cycle. */
	public Ration getRation() {
		resetRollover();
		return getRollover();
	}

	/** The next ration after a failure, or null once every ration has failed in turn. */
	public Ration getRollover() {
		if (tried >= rations.size()) return null;
		tried++;
		current = (current + 1) % rations.size();
		return rations.get(current);
	}

	public void resetRollover() {
		tried = 0;
	}
}
