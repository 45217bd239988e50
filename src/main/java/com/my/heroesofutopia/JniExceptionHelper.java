/*
 * Rethrows a Throwable, wrapped as a JniException, on the main thread, whichever thread calls it.
 */
package com.my.heroesofutopia;

import android.os.Handler;
import android.os.Looper;

public class JniExceptionHelper {
    @SuppressWarnings("unused")
    public static void throwException(final Throwable throwable) {
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                throw new JniException(throwable);
            }
        });

        // On the main thread the exception has already left run() and this line is not reached. A
        // background caller is instead blocked for up to Integer.MAX_VALUE ms, about 24.8 days,
        // and returns only if interrupted.
        if (!isUIThread()) {
            try {
                Thread.sleep(Integer.MAX_VALUE);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void invokeUiThreadIfNeeded(Runnable r) {
        if (isUIThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static class JniException extends RuntimeException {
        private JniException(Throwable throwable) {
            super(throwable);
        }
    }
}
