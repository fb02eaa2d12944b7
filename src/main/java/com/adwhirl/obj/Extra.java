/*
 * Plain holder for the rotation interval in seconds; it defaults to 0.
 */
package com.adwhirl.obj;

/**
 * The layout's settings: cycleTime is how many seconds a network keeps the slot.
 */
public class Extra {
	public int cycleTime;
}
