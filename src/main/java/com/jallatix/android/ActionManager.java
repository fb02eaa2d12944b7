/*
 * Base for action slots that track running actions, their queued messages and their retry counts
 * in concurrent maps keyed by UUID. An action ends in one of two ways. onSubActionComplete removes
 * the action once its last sub-action is done and isActionFinish holds. finishAction cancels the
 * queued messages, posts a Cancel_AD_Action message for each sub-action, then calls
 * onActionCancel. Sub-actions report back through SubActionCallback, which finds their parent by
 * parentActionUUID; handleMessage does nothing at this level.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 操作槽的基类。每个槽以 actionType 登记在 MessageDispatcher 中，并用同一个 actionType 把消息结果发回 handler。
 */
abstract class ActionManager {

	protected Handler handler;

	protected int actionType;

	/**
	 * 正在执行的操作，以 actionUUID 为键.
	 */
	protected ConcurrentHashMap<UUID, JallaTixAction> runningActions = new ConcurrentHashMap<UUID, JallaTixAction>();

	/**
	 * 消息 messageId 到所属操作 actionUUID 的对应.
	 */
	protected ConcurrentHashMap<UUID, UUID> messageToAction = new ConcurrentHashMap<UUID, UUID>();

	/**
	 * 每个操作已经重发的次数.
	 */
	protected ConcurrentHashMap<UUID, Integer> pendingCounts = new ConcurrentHashMap<UUID, Integer>();

	/**
	 * 发送前的检查条件，任一条件有效时操作不发送.
	 */
	protected ArrayList<BaseCondition> checks = new ArrayList<BaseCondition>();

	/**
	 * 本槽发出的子操作的回调.
	 */
	protected ActionCallback callback;

	ActionManager(Handler handler) {
		this.handler = handler;
		// The shared callback sends each sub-action's outcome on to this slot's parent
		// bookkeeping.
		this.callback = new SubActionCallback();
	}

	public void handleMessage(Message msg) {
	}

	boolean isRunning(JallaTixAction action) {
		// A null action counts as not running.
		return action != null && runningActions.containsKey(action.actionUUID);
	}

	/**
	 * 取消操作：与 finishAction 相同。
	 */
	void cancelAction(JallaTixAction action) {
		finishAction(action);
	}

	boolean hasReadyCheck(JallaTixAction action) {
		// Returns true as soon as any check is active; an empty list never blocks.
		for (BaseCondition check : checks) {
			if (check.isActive())
				return true;
		}
		return false;
	}

	/**
	 * 提前结束操作：移除它的状态，取消排队中的消息，把子操作交给 1007 取消，然后以 onActionCancel 通知。
	 * 操作不在 runningActions 中时也可以调用。
	 */
	void finishAction(JallaTixAction action) {
		// Removing the UUID first makes isRunning false before any callback fires; a second call
		// finds empty queues but still calls onActionCancel again.
		runningActions.remove(action.actionUUID);
		pendingCounts.remove(action.actionUUID);
		for (JallaTixMessage message : action.messageQueue) {
			messageToAction.remove(message.messageId);
			MessageScheduler.getInstance().cancel(message);
		}
		action.messageQueue.clear();
		for (JallaTixAction subAction : action.subActionQueue) {
			// Sub-actions are cancelled by posting to the handler, not directly; the queue is
			// cleared right after, so this action keeps no reference to them.
			Message msg = handler.obtainMessage(JallaTixCode.Cancel_AD_Action);
			msg.obj = subAction;
			msg.sendToTarget();
		}
		action.subActionQueue.clear();
		if (action.callback != null)
			action.callback.onActionCancel(action);
	}

	/**
	 * 子操作完成：从父操作的队列中移除，父操作全部完成时通知父操作的回调.
	 */
	protected void onSubActionComplete(JallaTixAction action) {
		// A parent that is no longer running is ignored, so late reports from its sub-actions do
		// nothing.
		if (runningActions.containsKey(action.parentActionUUID)) {
			JallaTixAction ownerAction = runningActions.get(action.parentActionUUID);
			ownerAction.subActionQueue.remove(action);
			if (ownerAction.isActionFinish()) {
				// The parent is removed before its callback runs, so the callback already sees it
				// as not running.
				runningActions.remove(ownerAction.actionUUID);
				if (ownerAction.callback != null)
					ownerAction.callback.onActionComplete(ownerAction);
			}
		}
	}

	/**
	 * 子操作失败或取消：父操作随之结束.
	 */
	protected void onSubActionCancel(JallaTixAction action) {
		if (runningActions.containsKey(action.parentActionUUID)) {
			JallaTixAction ownerAction = runningActions.get(action.parentActionUUID);
			ownerAction.subActionQueue.remove(action);
			// Cancels the parent's other sub-actions too, since finishAction posts a cancel for
			// each one still queued.
			finishAction(ownerAction);
		}
	}

	final class SubActionCallback implements ActionCallback {

		@Override
		public void onActionComplete(JallaTixAction msAction) {
			onSubActionComplete(msAction);
		}

		@Override
		public void onActionCancel(JallaTixAction msAction) {
			onSubActionCancel(msAction);
		}
	}
}
