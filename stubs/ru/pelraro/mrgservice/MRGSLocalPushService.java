package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the MRGS SDK's local notifications, in memory. A notification added is scheduled
 * on the main looper for its time; when due it is handed to the delegate as received and leaves
 * the pending list, and {@link #click(int)}, the user's tap, hands it on as clicked.
 */
public class MRGSLocalPushService {
    private static final Map<Integer, MRGSPushNotification> mPending = new LinkedHashMap<>();
    private static final Map<Integer, MRGSPushNotification> mDelivered = new LinkedHashMap<>();
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static MRGSPushNotificationHandler.MRGSPushNotificationDelegate mDelegate;

    public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        mDelegate = delegate;
    }

    public static synchronized void addLocalPush(final MRGSPushNotification notification) {
        removeLocalPush(notification.getId());
        mPending.put(notification.getId(), notification);
        long delayMs = Math.max(0, notification.getTimestamp() * 1000 - System.currentTimeMillis());
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                deliver(notification);
            }
        }, notification, SystemClock.uptimeMillis() + delayMs);
    }

    public static synchronized void removeLocalPush(int id) {
        MRGSPushNotification removed = mPending.remove(id);
        if (removed != null) {
            mHandler.removeCallbacksAndMessages(removed);
        }
    }

    public static synchronized MRGSPushNotification getLocalPush(int id) {
        return mPending.get(id);
    }

    public static synchronized MRGSList getAllLocalPushes() {
        MRGSList list = new MRGSList();
        list.addAll(mPending.values());
        return list;
    }

    /** The user taps a delivered notification. */
    public static void click(int id) {
        MRGSPushNotification notification;
        synchronized (MRGSLocalPushService.class) {
            notification = mDelivered.remove(id);
        }
        if (notification != null && mDelegate != null) {
            mDelegate.clickOnNotification(id, notification.getTitle(), notification.getMessage(), true);
        }
    }

    private static void deliver(MRGSPushNotification notification) {
        synchronized (MRGSLocalPushService.class) {
            if (mPending.remove(notification.getId()) != notification) {
                return;
            }
            mDelivered.put(notification.getId(), notification);
        }
        if (mDelegate != null) {
            mDelegate.receivedNotification(notification.getId(), notification.getTitle(), notification.getMessage(), true);
        }
    }
}
