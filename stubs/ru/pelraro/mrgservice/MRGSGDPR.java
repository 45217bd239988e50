package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Stand-in for the MRGS SDK's GDPR agreement: the agreed version is kept in SharedPreferences, and
 * the agreement is a plain dialog with two buttons, accept with advertising and accept without.
 */
public class MRGSGDPR {
    public static final int AGREEMENT_VERSION = 2;
    private static final String PREFS = "mrgs_gdpr";
    private static final String KEY_VERSION = "agreed_version";

    public interface MRGSGDPRDelegate {
        void userHasAcceptedGDPR(boolean withAdvertising);

        void errorShowingAgreement();
    }

    public static class MRGSGDPRFactory {
        public static MRGSGDPR getMRGSGDPR() {
            return new MRGSGDPR();
        }
    }

    private MRGSGDPRDelegate mDelegate;

    public void setDelegate(MRGSGDPRDelegate delegate) {
        mDelegate = delegate;
    }

    public int getAgreementVersion() {
        return AGREEMENT_VERSION;
    }

    /** 0 until the user has accepted an agreement. */
    public int getAgreedVersion(Context context) {
        return prefs(context).getInt(KEY_VERSION, 0);
    }

    public void showDefaultAgreementAtActivity(final Activity activity, String appId) {
        if (activity == null || activity.isFinishing()) {
            if (mDelegate != null) {
                mDelegate.errorShowingAgreement();
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Terms of use and privacy policy")
                .setMessage("Please accept the terms of use and privacy policy of " + appId + ".")
                .setCancelable(false)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accept(activity, true);
                    }
                })
                .setNegativeButton("Accept without ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accept(activity, false);
                    }
                })
                .show();
    }

    private void accept(Activity activity, boolean withAdvertising) {
        prefs(activity).edit().putInt(KEY_VERSION, AGREEMENT_VERSION).commit();
        if (mDelegate != null) {
            mDelegate.userHasAcceptedGDPR(withAdvertising);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
