package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;

/**
 * Stand-in for the MRGS service SDK's entry point (analytics, push, ads), in memory. Every event
 * it is sent is kept in order, where tests read it through {@link #events()}.
 */
public class MRGService {
    private static final MRGService mInstance = new MRGService();
    private static final List<String> mEvents = new ArrayList<>();
    private static Context mAppContext;

    private Activity mCurrentActivity;

    public static void setAppContext(Context context) {
        mAppContext = context;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static MRGService instance() {
        return mInstance;
    }

    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId,
                               String secret) {
        service(context, delegate, appId, secret, new Bundle(), new Bundle());
    }

    /**
     * Starts the service; the delegate is then told the server data (the app id and the service
     * options) and the promo banners (the app id and the SDK options).
     */
    public static void service(Context context, final MRGSServerData.MRGSServerDataDelegate delegate,
                               String appId, String secret, Bundle options, Bundle sdkOptions) {
        mAppContext = context.getApplicationContext();
        event("service", appId);
        final MRGSMap serverData = MRGSMap.fromBundle(options);
        serverData.put("appId", appId);
        final MRGSMap promoBanners = MRGSMap.fromBundle(sdkOptions);
        promoBanners.put("appId", appId);
        if (delegate != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    delegate.loadServerDataDidFinished(serverData);
                    delegate.loadPromoBannersDidFinished(promoBanners);
                }
            });
        }
    }

    /** The events sent so far, in order, each as its name and arguments. */
    public static synchronized List<String> events() {
        return new ArrayList<>(mEvents);
    }

    static synchronized void event(String name, Object... args) {
        StringBuilder builder = new StringBuilder(name);
        for (Object arg : args) {
            builder.append(' ').append(arg);
        }
        mEvents.add(builder.toString());
    }

    public void onStart(Activity activity) {
        mCurrentActivity = activity;
        event("onStart", activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
        }
        event("onStop", activity.getClass().getSimpleName());
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void initPush(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        event("initPush");
    }

    public MRGSAdvert createMRGSAdvertising(boolean rewarded) {
        return new MRGSAdvert(rewarded);
    }

    public void flurryEvent(String id) {
        event("flurryEvent", id);
    }

    public void flurryEvent(String id, Map<String, String> params) {
        event("flurryEvent", id, params);
    }

    public void flurryEventStart(String id, Map<String, String> params) {
        event("flurryEventStart", id, params);
    }

    public void flurryEventStop(String id, Map<String, String> params) {
        event("flurryEventStop", id, params);
    }

    public void sendGAEvent(String category, String action, String label, long value) {
        event("sendGAEvent", category, action, label, value);
    }

    public void sendGAScreen(String screen) {
        event("sendGAScreen", screen);
    }

    public void sendGASocEvent(String network, String action, String target) {
        event("sendGASocEvent", network, action, target);
    }

    public void sendGATimings(String category, long interval, String name, String label) {
        event("sendGATimings", category, interval, name, label);
    }

    public void sendAFEvent(String name, String value) {
        event("sendAFEvent", name, value);
    }

    public static void sendHandleException(String exception) {
        event("sendHandleException", exception);
    }

    public static void sendHandleException(String exception, String reason) {
        event("sendHandleException", exception, reason);
    }

    public static void markUserAsCheater(int want, int have) {
        event("markUserAsCheater", want, have);
    }

    public static void markUserAsCheater(int want, int have, String whom) {
        event("markUserAsCheater", want, have, whom);
    }
}
