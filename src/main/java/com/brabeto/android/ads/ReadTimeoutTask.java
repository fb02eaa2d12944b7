/*
 * Timer task that sets the shared TimeoutFlag when its delay ends; readStream checks that flag
 * after each read.
 */
package com.brabeto.android.ads;

import java.util.TimerTask;

final class ReadTimeoutTask extends TimerTask {
    private TimeoutFlag flag;

    ReadTimeoutTask(TimeoutFlag flag) {
        this.flag = flag;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        this.flag.expired = true;
    }
}
