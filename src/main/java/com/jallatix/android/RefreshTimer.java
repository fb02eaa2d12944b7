/*
 * A one-shot task (not repeating, period 0) that posts an ADView_Refresh_Task message to its
 * handler when run. Setting handler to null makes a later run post nothing.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

/**
 * 广告刷新计时器.
 */
final class RefreshTimer extends BaseTask {

	public Handler handler;

	RefreshTimer(Handler handler) {
		super();
		this.handler = handler;
		this.repeating = false;
		this.period = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void run() {
		if (this.handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = JallaTixCode.ADView_Refresh_Task;
			msg.sendToTarget();
		}
	}

}
