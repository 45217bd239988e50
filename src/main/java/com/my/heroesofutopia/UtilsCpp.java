/*
 * Static helpers that report device and build facts (network state, store flavor, SIM operator, a
 * fixed build number) and carry out app actions such as opening a URL, finishing the game activity
 * and reloading the game through a native method. Actions that touch the activity are routed to
 * the main thread by invokeUiThreadIfNeeded. System services come from MRGService's application
 * context. URL opening and closing use the activity from GameThreadHelper and do nothing when it
 * returns null.
 */
package com.my.heroesofutopia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.my.mcgc.MCGameCenterCpp;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.FlavorConfig;

import ru.pelraro.mrgservice.MRGService;

public class UtilsCpp {
    /**
     * True only while the active network is connected or connecting; with no active network the
     * info is null and the result is false.
     */
    public static boolean networkIsReachable() {
        ConnectivityManager cm = (ConnectivityManager)MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Null or empty URLs give false; otherwise the package manager is asked whether any
     * default-category activity can handle the VIEW intent, without starting it.
     */
    public static boolean canOpenExternalURL(String url) {
        if (url == null || url.length() == 0) return false;

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo resolveInfo = MRGService.getAppContext().getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null;
    }

    public static void openExternalURL(final String url) {
        if (url == null || url.length() == 0)return;

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The activity is looked up when the runnable runs, not when openExternalURL is
                // called.
                Activity mainActivity = GameThreadHelper.getInstance().gameActivity();
                if (mainActivity == null) { return; }

                // Resolving before startActivity means a URL with no handler is dropped instead of
                // throwing ActivityNotFoundException.
                ResolveInfo resolveInfo = mainActivity.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    mainActivity.startActivity(i);
                }
            }
        });
    }

    public static void generateTestCrash() {
        AppActivity.nativeCrash();
    }

    public static boolean isUnpaidBuild() {
        // True when STORE matches either of the two store names, compared without regard to case.
        return FlavorConfig.STORE.equalsIgnoreCase("kaboom") || FlavorConfig.STORE.equalsIgnoreCase("bemobi");
    }

    public static boolean isGooglePlayGamesEnabled() {
        return FlavorConfig.STORE.equalsIgnoreCase("google");
    }

    public static int getStoreID() {
        return FlavorConfig.getStoreID();
    }

    public static String buildVersion() {
        // Returns a fixed constant as its decimal string; nothing is read from the installed
        // package.
        return String.valueOf(7596);
    }

    public static boolean copyDir(String fromDir, String toDir) {
        return FileUtils.copyDir(fromDir, toDir);
    }

    public static String facebookAppId() {
        return FlavorConfig.FB_APP_ID;
    }

    public static void reloadGame() {
        MCGameCenterCpp.threadHelper.runOnNecessaryThread(new Runnable() {
            @Override
            public void run() {
                reloadGameNative();
            }
        });
    }

    private static native void reloadGameNative();

    public static String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager)MRGService.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperator();
    }

    public static void closeApplication() {
        // The activity is captured at call time, so a null activity posts nothing.
        final Activity gameActivity = GameThreadHelper.getInstance().gameActivity();
        if (gameActivity != null) {
            invokeUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    gameActivity.finish();
                }
            });
        }
    }

    private static void invokeUiThreadIfNeeded(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; from any other thread it
        // is only queued, and the caller returns before it runs.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
