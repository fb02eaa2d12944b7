/*
 * Runs each message's Runnable on a shared pool of four threads and keeps its Future by messageId
 * so that cancel can find it; each task removes its own entry when it ends.
 */
package com.jallatix.android;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 消息调度，在协作线程中执行每个消息的 Runnable，可以取消排队或正在执行的消息.
 */
final class MessageScheduler {
	// 对应用程序来说,只存在一个调度器
	private static MessageScheduler instance = new MessageScheduler();

	public static MessageScheduler getInstance() {
		return instance;
	}

	private ExecutorService executor;

	/**
	 * Keyed by messageId. A finished or cancelled run removes its own entry, not a resend's.
	 */
	private ConcurrentHashMap<UUID, Future<?>> futures;

	private MessageScheduler() {
		executor = Executors.newFixedThreadPool(4);
		futures = new ConcurrentHashMap<UUID, Future<?>>();
	}

	public final void submit(final JallaTixMessage msg) {
		Runnable runnable = msg.createMessageRunnable();
		if (runnable == null)
			return;
		FutureTask<Object> task = new FutureTask<Object>(runnable, null) {
			@Override
			protected void done() {
				// The two-argument remove deletes the entry only while it still maps to this task.
				futures.remove(msg.messageId, this);
			}
		};
		// Put before execute, so a task that finishes at once still finds its entry in done().
		futures.put(msg.messageId, task);
		executor.execute(task);
	}

	/**
	 * A queued message never runs; a running one is interrupted. Unknown messages are ignored.
	 */
	public final void cancel(JallaTixMessage msg) {
		Future<?> future = futures.remove(msg.messageId);
		if (future != null)
			future.cancel(true);
	}
}
