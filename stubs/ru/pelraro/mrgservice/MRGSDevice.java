package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in for the MRGS SDK's device info: one stable id for this install. */
public class MRGSDevice {
    private static final MRGSDevice mInstance = new MRGSDevice();
    /** The stand-in has one way of making the id. */
    public static void useOldUDIDMethod() {
    }

    public static MRGSDevice instance() {
        return mInstance;
    }

    /** Made once and kept in the app's preferences, so it stays the same for this install. */
    public String getOpenUDIDOld() {
        SharedPreferences prefs = MRGService.getAppContext().getSharedPreferences("mrgs_device", Context.MODE_PRIVATE);
        String id = prefs.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("udid", id).commit();
        }
        return id;
    }
}
