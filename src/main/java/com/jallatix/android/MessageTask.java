package com.jallatix.android;

/**
 * 执行一个消息的 Runnable。子类完成工作并回调之后调用 super.run()，告知调度器消息已结束.
 */
abstract class MessageTask implements Runnable {

	protected JallaTixMessage message;

	MessageTask(JallaTixMessage message) {
		this.message = message;
	}

	@Override
	public void run() {
		MessageScheduler.getInstance().finish(message);
	}
}
