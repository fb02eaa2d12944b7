/*
 * Plain pair of a network name, which AdWhirlAdapter.handle matches exactly, and that network's
 * key.
 */
package com.adwhirl.obj;

/**
 * One network in the mediation order: the network's name ("Adwo", "Casee", "Domob" or
 * "Jallatix") and its publisher key.
 */
public class Ration {
	public String name;
	public String key;

	public Ration(String name, String key) {
		this.name = name;
		this.key = key;
	}
}
