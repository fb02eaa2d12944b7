package com.jallatix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.UUID;

/**
 * Shared base for the track tasks. Subclasses turn an action into stored track files and queued
 * messages, and this class handles send results and resends.
 */
abstract class BaseTrackHandler extends ActionManager
{
    protected TrackCallback callback2;

    protected BaseTrackHandler(Handler paramHandler)
    {
        super(paramHandler);
        this.callback2 = new TrackCallback();
    }

    protected abstract void processAction(JallaTixAction paramJallaTixAction);

    /**
     * Receives both new actions and the send results posted by TrackCallback.
     */
    @Override
    public final void handleMessage(Message paramMessage)
    {
        JallaTixAction localJallaTixAction;
        if ((paramMessage.obj instanceof JallaTixAction)) {
            localJallaTixAction = (JallaTixAction)paramMessage.obj;
            processAction(localJallaTixAction);
        } else if ((paramMessage.obj instanceof TrackFileMessage)) {
            TrackFileMessage extackMessage2 = (TrackFileMessage)paramMessage.obj;
            int i = extackMessage2.result.getInt("StatusCode");
            // Both 200 and 302 count as delivered. The file is deleted and the message is removed
            // from its action, and once the action's queue is empty the action finishes and its
            // callback fires.
            if ((i == 200) || (i == 302)) {
                new File(extackMessage2.filePath).delete();
                UUID localUUID = (UUID)this.messageToAction.get(extackMessage2.messageId);
                this.messageToAction.remove(extackMessage2.messageId);

                JallaTixAction localJallaTixAction2 = (JallaTixAction)this.runningActions.get(localUUID);
                localJallaTixAction2.messageQueue.remove(extackMessage2);
                if (localJallaTixAction2.messageQueue.size() == 0) {
                    this.runningActions.remove(localJallaTixAction2.actionUUID);
                    if (localJallaTixAction2.callback != null)
                        localJallaTixAction2.callback.onActionComplete(localJallaTixAction2);
                }
            } else {
                // 失败时重新提交，最多重试两次
                UUID localUUID = (UUID)this.messageToAction.get(extackMessage2.messageId);
                // Retry counts are kept per action, not per message, so all messages of one action
                // share one budget. The first failure sets 1 and resends, the second sets 2 and
                // resends, and the third stops.
                if (this.pendingCounts.containsKey(localUUID)) {
                    int k = ((Integer)this.pendingCounts.get(localUUID)).intValue();
                    if (k < 2) {
                        k++;
                        this.pendingCounts.put(localUUID, Integer.valueOf(k));
                        // A fresh Bundle clears the old StatusCode before the resend.
                        extackMessage2.result = new Bundle();
                        MessageScheduler.getInstance().submit(extackMessage2);
                    } else {
                        // After the last retry the file stays under Track and the message stays
                        // queued, so the action does not complete here.
                        this.pendingCounts.remove(localUUID);
                    }
                } else {
                    this.pendingCounts.put(localUUID, Integer.valueOf(1));
                    extackMessage2.result = new Bundle();
                    MessageScheduler.getInstance().submit(extackMessage2);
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
        public final void onJallaTixMessageFinish(JallaTixMessage paramJallaTixMessage)
        {
            Message localMessage = this.owner.handler.obtainMessage(actionType);
            localMessage.obj = paramJallaTixMessage;
            localMessage.sendToTarget();
        }
    }
}
