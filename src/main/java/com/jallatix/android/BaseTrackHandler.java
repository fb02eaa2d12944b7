/*
 * Turns tracking actions into track-file sends and folds each send's result back into its action,
 * on the handler's thread. A subclass's processAction writes a request URL to a file and submits a
 * TrackFileMessage. TrackCallback posts each finished message back, and handleMessage matches it
 * by messageId in messageToAction to its action in runningActions. A 200 or 302 completes that
 * message, and any other status resends it.
 */
package com.jallatix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.UUID;

abstract class BaseTrackHandler extends ActionManager
{
    protected TrackCallback trackCallback;

    protected BaseTrackHandler(Handler handler)
    {
        super(handler);
        // One callback instance is shared by every message this handler submits.
        this.trackCallback = new TrackCallback();
    }

    protected abstract void processAction(JallaTixAction action);

    @Override
    public final void handleMessage(Message msg)
    {
        if ((msg.obj instanceof JallaTixAction)) {
            processAction((JallaTixAction)msg.obj);
        } else if ((msg.obj instanceof TrackFileMessage)) {
            TrackFileMessage trackMessage = (TrackFileMessage)msg.obj;
            // A send that threw records no StatusCode, and Bundle.getInt then returns 0, so it
            // takes the retry branch.
            int statusCode = trackMessage.result.getInt("StatusCode");
            if ((statusCode == 200) || (statusCode == 302)) {
                // Only a delivered file is deleted; failed ones stay in the Track directory.
                new File(trackMessage.filePath).delete();
                UUID actionUUID = this.messageToAction.get(trackMessage.messageId);
                this.messageToAction.remove(trackMessage.messageId);

                JallaTixAction action = this.runningActions.get(actionUUID);
                action.messageQueue.remove(trackMessage);
                // The action completes only when its last queued message has been delivered.
                if (action.messageQueue.size() == 0) {
                    this.runningActions.remove(action.actionUUID);
                    if (action.callback != null)
                        action.callback.onActionComplete(action);
                }
            } else {
                // 失败时重新提交，最多重试两次
                UUID actionUUID = this.messageToAction.get(trackMessage.messageId);
                // The retry count is kept per action UUID, so all messages of one action share it.
                // For a single message, the first failure stores 1 and resends, the second raises
                // it to 2 and resends, and the third drops the count and stops resending.
                if (this.pendingCounts.containsKey(actionUUID)) {
                    int retries = this.pendingCounts.get(actionUUID).intValue();
                    if (retries < 2) {
                        retries++;
                        this.pendingCounts.put(actionUUID, Integer.valueOf(retries));
                        trackMessage.result = new Bundle();
                        MessageScheduler.getInstance().submit(trackMessage);
                    } else {
                        this.pendingCounts.remove(actionUUID);
                    }
                } else {
                    this.pendingCounts.put(actionUUID, Integer.valueOf(1));
                    trackMessage.result = new Bundle();
                    MessageScheduler.getInstance().submit(trackMessage);
                }
            }
        }
    }

    /**
     * Runs on the sending thread. It posts the message with what = actionType, so results are
     * handled through the handler rather than on that thread.
     */
    final class TrackCallback
            implements IJallaTixMessageCallback
    {
        private BaseTrackHandler owner;

        private TrackCallback()
        {
            this.owner = BaseTrackHandler.this;
        }

        @Override
        public final void onJallaTixMessageFinish(JallaTixMessage message)
        {
            Message msg = this.owner.handler.obtainMessage(actionType);
            msg.obj = message;
            msg.sendToTarget();
        }
    }
}
