package ru.pelraro.mrgservice;

import android.os.Bundle;

/** Stand-in for the MRGS SDK's social tracking: keeps the last user info it was given. */
public class MRGSSocial {
    private static Bundle mUserInfo;

    public static void setUserInfo(Bundle info) {
        mUserInfo = info;
        MRGService.event("setUserInfo", info.getString("social"), info.getString("userId"));
    }

    public static Bundle userInfo() {
        return mUserInfo;
    }
}
