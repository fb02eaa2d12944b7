/*
 * Request message with a params bundle and type 1, run by HttpRequestTask unless a subclass
 * overrides createMessageRunnable.
 */
package com.jallatix.android;

import android.os.Bundle;

public class JallaTixReqMessage extends JallaTixMessage {
	
	public Bundle params;
	
	public JallaTixReqMessage() {
		messageType = 1;
		params = new Bundle();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		params.clear();
		return;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new HttpRequestTask(this);
	}
	
}
