/*
 * Volatile, so the reading thread sees the timer thread's write without locking.
 */
package com.brabeto.android.ads;

/**
 * Set by the read timer's thread once the read time is up.
 */
final class TimeoutFlag {
    volatile boolean expired = false;
}
