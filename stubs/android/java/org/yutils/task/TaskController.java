// Replacement for the org.yutils task helper (can't be had here): runs Runnables on the main thread
// through a Handler on the main Looper.
package org.yutils.task;

import android.os.Handler;
import android.os.Looper;

public class TaskController {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程
     */
    public void autoPost(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
