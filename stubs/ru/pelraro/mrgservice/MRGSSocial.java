package ru.pelraro.mrgservice;

import android.os.Bundle;

/** Stand-in for the MRGS SDK's social tracking: keeps the last user info it was given. */
public class MRGSSocial {
    private static Bundle sUserInfo;

    public static void setUserInfo(Bundle info) {
        sUserInfo = info;
        MRGService.event("setUserInfo", info.getString("social"), info.getString("userId"));
    }

    public static Bundle userInfo() {
        return sUserInfo;
    }
}
