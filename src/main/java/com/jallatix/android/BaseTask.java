package com.jallatix.android;

import java.util.UUID;

/**
 * TaskScheduler 调度的任务。done 为 true 时重复执行：startTime 秒后第一次，之后每 endTime 秒一次.
 */
abstract class BaseTask implements Runnable {

	UUID taskId = UUID.randomUUID();

	boolean done = false;

	long startTime = 0;

	long endTime = 0;

	BaseTask() {
		super();
	}
}
