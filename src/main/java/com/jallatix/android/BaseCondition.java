/*
 * A condition that never reports itself active unless a subclass overrides isActive.
 */
package com.jallatix.android;

abstract class BaseCondition {
	public boolean isActive() {
		return false;
	}
}
