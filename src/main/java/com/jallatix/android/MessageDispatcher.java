/*
 * Routes queued actions to ActionManagers on one thread. The Handler binds to the constructing
 * thread's Looper, so a subclass must be built on a thread that has one. pushJallaTixAction posts
 * the action with its type as the message code, and handleMessage passes it to the manager
 * registered in slotMap under that code. A cancel message instead goes to every manager that is
 * running the action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

abstract class MessageDispatcher implements Handler.Callback{

	protected Handler handler = null;

	protected ConcurrentHashMap<Integer, ActionManager> slotMap = null;

	public MessageDispatcher(){
		handler = new Handler(Looper.myLooper(), this);

		slotMap = new ConcurrentHashMap<Integer, ActionManager>();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		slotMap.clear();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == JallaTixCode.Cancel_AD_Action)
		{
			for(ActionManager manager : slotMap.values())
			{
				if(manager.isRunning((JallaTixAction) msg.obj))
				{
					manager.cancelAction((JallaTixAction)msg.obj);
				}
			}
			// Returning false lets the Handler's own handleMessage also see the cancel.
			return false;
		}
		if (slotMap.containsKey(msg.what)) {
			ActionManager slot = slotMap.get(msg.what);
			slot.handleMessage(msg);
			return true;
		}
		// Codes with no registered manager are ignored.
		return false;
	}

	public final void pushJallaTixAction(int actionType, JallaTixAction action) {
		Message msg = handler.obtainMessage(actionType);
		msg.obj = action;
		msg.sendToTarget();
	}
}
