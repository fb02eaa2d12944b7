/*
 * Called once a message has run, whether or not its request succeeded.
 */
package com.jallatix.android;

public interface IJallaTixMessageCallback {
	public void onJallaTixMessageFinish(JallaTixMessage message);

}
