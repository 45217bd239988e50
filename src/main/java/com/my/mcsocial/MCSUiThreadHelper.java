package com.my.mcsocial;

import android.content.Context;
import android.os.Handler;

/** Posts a social binding's answers to the main thread. */
public class MCSUiThreadHelper {
    private final Handler mHandler;

    public MCSUiThreadHelper(Context context, MCSocial social) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void invokeCustom(Runnable runnable) {
        // Always queued on the main looper and never run inline, even when called from the main
        // thread.
        mHandler.post(runnable);
    }
}
