package com.jallatix.android;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度，调用有返回值的协作线程执行任务，统一管理协作线程
 */
final class TaskScheduler {
	// 对应用程序来说,只存在一个调度器
	private static TaskScheduler instance = new TaskScheduler();

	/**
	 * Four core threads are shared by every task scheduled in the process.
	 */
	private ScheduledThreadPoolExecutor executor;

	/**
	 * Keyed by taskId. Scheduling the same id again replaces the entry, so cancel then reaches
	 * only the newest future.
	 */
	private ConcurrentHashMap<UUID, ScheduledFuture<?>> futures;

	private TaskScheduler() {
		executor = new ScheduledThreadPoolExecutor(4);
		futures = new ConcurrentHashMap<UUID, ScheduledFuture<?>>();
	}

	public static TaskScheduler getInstance() {
		return instance;
	}

	/**
	 * Unknown ids are ignored. cancel(true) also interrupts a run already in progress.
	 */
	public final void cancel(BaseTask task) {
		if (true == futures.containsKey(task.taskId)) {
			ScheduledFuture future = futures
					.get(task.taskId);
			future.cancel(true);
			futures.remove(task.taskId);
		}
	}

	/**
	 * When repeating is true the task repeats, first after delay seconds and then every period
	 * seconds. Otherwise it runs once after delay seconds.
	 */
	public final void schedule(BaseTask task) {
		if (true == task.repeating) {
			ScheduledFuture future = executor
					.scheduleAtFixedRate(task, task.delay,
							task.period, TimeUnit.SECONDS);
			futures.put(task.taskId, future);
		} else {
			ScheduledFuture future = executor.schedule(task,
					task.delay, TimeUnit.SECONDS);
			futures.put(task.taskId, future);
		}
	}
}
