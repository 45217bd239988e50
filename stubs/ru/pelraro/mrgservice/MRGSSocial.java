package ru.pelraro.mrgservice;

import android.os.Bundle;

/** Stand-in for the MRGS SDK's social tracking: records the user info it is given. */
public class MRGSSocial {
    public static void setUserInfo(Bundle info) {
        MRGService.event("setUserInfo", info.getString("social"), info.getString("userId"));
    }
}
