/*
 * Passes the authorized player's profile and token to an optional external class that is looked up
 * by name through reflection, so the SDK runs whether that class is present or not. A lazily
 * created singleton does the lookup once. sendUserInfo then builds a Bundle and calls the class's
 * static setUserInfo(Bundle) method, logging and swallowing any failure.
 */
package com.my.mcgc;

import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

class MCGCSocialTracker {
    private static MCGCSocialTracker mInstance;
    /**
     * This is null when the class lookup failed; sendUserInfo then does nothing.
     */
    private final Class mReceiver;

    private MCGCSocialTracker() {
        Class receiver = null;

        try {
            receiver = Class.forName("ru.pelraro.mrgservice.MRGSSocial");
        }
        catch (Exception e) {
            MCGCLog.verbose("Fail to send social info to MRGS (Probably MRGS does not exist): %s", e.getMessage());
        }

        mReceiver = receiver;
    }

    /**
     * Synchronized so concurrent first calls create one instance and do the class lookup once.
     */
    static synchronized MCGCSocialTracker instance() {
        if (mInstance == null) {
            mInstance = new MCGCSocialTracker();
        }

        return mInstance;
    }

    void sendUserInfo(MCGCPlayer player, String accessToken, long expirationDate) {
        if (mReceiver != null) {
            try {
                Method method = mReceiver.getMethod("setUserInfo", Bundle.class);
                Bundle bundle = getUserInfoBundle(player, accessToken, expirationDate);

                // The null target means setUserInfo is called as a static method.
                method.invoke(null, bundle);
            }
            catch (Exception e) {
                MCGCLog.error("Fail to send social user info to MRGS", e);
            }
        }
    }

    private static Bundle getUserInfoBundle(MCGCPlayer player, String accessToken, long expirationDate) {
        Bundle bundle = new Bundle();

        bundle.putString("social", "mcgc");

        if (player != null) {
            // These fields are added only when player is non-null; the token and expiration are
            // always added.
            bundle.putString("userId", String.valueOf(player.playerId));
            bundle.putString("name", player.firstName + " " + player.lastName);
            bundle.putString("nick", player.nick);
            bundle.putString("avatarUrl", player.avatarUrl);
            bundle.putString("gender", getGenderString(player.gender));
            bundle.putString("birthDate", getBirthdayString(player.birthday));
        }

        bundle.putString("accessToken", accessToken);
        bundle.putLong("expirationDate", expirationDate);

        return bundle;
    }

    private static String getBirthdayString(long date) {
        Calendar calendar = Calendar.getInstance();
        // The birthday is in seconds since the epoch, so it is scaled to milliseconds. The date
        // uses the default time zone and has no zero padding: 0 in UTC gives "1/1/1970".
        calendar.setTime(new Date(date * 1000));
        return String.format("%d/%d/%d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    /**
     * Any value other than MALE or FEMALE maps to "unknown".
     */
    private static String getGenderString(MCGCPlayerGender gender) {
        String name;

        switch (gender) {
            case MALE:
                name = "male";
                break;
            case FEMALE:
                name = "female";
                break;
            default:
                name = "unknown";
                break;
        }

        return name;
    }
}
