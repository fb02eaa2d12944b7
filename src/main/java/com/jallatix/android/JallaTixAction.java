/*
 * A unit of work for the SDK's modules. It gets a random UUID, an input Bundle (params) and an
 * output Bundle (result). It counts as finished once both its pending message queue and its
 * sub-action queue are empty. parentActionUUID links a sub-action to the action that spawned it.
 */
package com.jallatix.android;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class JallaTixAction {
	public JallaTixAction() 
	{
		actionUUID = UUID.randomUUID();
		params = new Bundle();
		result = new Bundle();
		messageQueue = new LinkedBlockingQueue<JallaTixMessage>();
		subActionQueue = new LinkedBlockingQueue<JallaTixAction>();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		callback = null;
		params.clear();
		result.clear();
		subActionQueue.clear();
		messageQueue.clear();
	}
	/**
	 * The blocking queues allow other threads to add or remove pending items while this check
	 * runs.
	 */
	public boolean isActionFinish() {
		return messageQueue.size() == 0 && subActionQueue.size() == 0;
	}

	public UUID actionUUID;

	public ActionCallback callback;

	public Bundle params;

	public Bundle result;

	public LinkedBlockingQueue<JallaTixMessage> messageQueue;

	public LinkedBlockingQueue<JallaTixAction> subActionQueue;

	public UUID parentActionUUID = null;
}
