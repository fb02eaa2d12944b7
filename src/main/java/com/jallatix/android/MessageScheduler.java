package com.jallatix.android;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
	 * Keyed by messageId. MessageTask.run removes the entry when the message is done.
	 */
	private ConcurrentHashMap<UUID, Future<?>> futures;

	private MessageScheduler() {
		executor = Executors.newFixedThreadPool(4);
		futures = new ConcurrentHashMap<UUID, Future<?>>();
	}

	public final void submit(JallaTixMessage msg) {
		Runnable runnable = msg.createMessageRunnable();
		if (runnable == null)
			return;
		futures.put(msg.messageId, executor.submit(runnable));
	}

	/**
	 * A queued message never runs; a running one is interrupted. Unknown messages are ignored.
	 */
	public final void cancel(JallaTixMessage msg) {
		Future<?> future = futures.remove(msg.messageId);
		if (future != null)
			future.cancel(true);
	}

	final void finish(JallaTixMessage msg) {
		futures.remove(msg.messageId);
	}
}
