/*
 * Base Runnable for a message's work, holding the message it was built for; run itself does
 * nothing.
 */
package com.jallatix.android;

/**
 * 执行一个消息的 Runnable。子类完成工作并回调之后调用 super.run()；结束的记录由 MessageScheduler 完成.
 */
abstract class MessageTask implements Runnable {

	protected JallaTixMessage message;

	MessageTask(JallaTixMessage message) {
		this.message = message;
	}

	@Override
	public void run() {
	}
}
