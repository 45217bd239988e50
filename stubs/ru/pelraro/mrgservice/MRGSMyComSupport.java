package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the MRGS SDK's support tickets. The support team's answers come from a test's own
 * call ({@link #addAnswer()}); a check, after its delay, tells the listener whether unread answers
 * are waiting.
 */
public class MRGSMyComSupport {
    public interface TicketListener {
        void onTicketResponse(boolean hasNotifications);
    }

    private static TicketListener mListener;
    private static int mUnreadAnswers;

    public static void setTicketListener(TicketListener listener) {
        mListener = listener;
    }

    /** Test call: the support team answers a ticket. */
    public static synchronized void addAnswer() {
        mUnreadAnswers++;
    }

    /** Opening the support dialog reads the answers. */
    static synchronized void readAnswers() {
        mUnreadAnswers = 0;
    }

    public static void checkTicketsWithDelay(Context context, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean unread;
                synchronized (MRGSMyComSupport.class) {
                    unread = mUnreadAnswers > 0;
                }
                if (mListener != null) {
                    mListener.onTicketResponse(unread);
                }
            }
        }, delayMs);
    }
}
