/*
 * Base runnable for TaskScheduler jobs; each instance gets its own random taskId, and by default
 * it runs once with no delay.
 */
package com.jallatix.android;

import java.util.UUID;

/**
 * TaskScheduler 调度的任务。repeating 为 true 时重复执行：delay 秒后第一次，之后每 period 秒一次.
 */
abstract class BaseTask implements Runnable {

	UUID taskId = UUID.randomUUID();

	boolean repeating = false;

	long delay = 0;

	long period = 0;

	BaseTask() {
		super();
	}
}
