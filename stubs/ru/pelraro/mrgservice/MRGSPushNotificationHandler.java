package ru.pelraro.mrgservice;

/** Stand-in for the MRGS SDK's push handler: only its delegate is used. */
public class MRGSPushNotificationHandler {
    public interface MRGSPushNotificationDelegate {
        void receivedNotification(int notificationId, String title, String message, boolean isLocal);

        void clickOnNotification(int notificationId, String title, String message, boolean isLocal);
    }
}
