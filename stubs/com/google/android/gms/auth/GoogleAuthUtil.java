package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Google's OAuth token helper: one token per account and scope, kept in memory. */
public final class GoogleAuthUtil {
    private static final Map<String, String> mTokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /**
     * Unlike Google's, there is no network call or consent; tokens are random and never expire.
     */
    public static synchronized String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null || scope == null) {
            throw new IOException("No account or scope");
        }
        String key = accountName + " " + scope;
        if (!mTokens.containsKey(key)) {
            mTokens.put(key, "ya29." + UUID.randomUUID().toString().replace("-", ""));
        }
        return mTokens.get(key);
    }
}
