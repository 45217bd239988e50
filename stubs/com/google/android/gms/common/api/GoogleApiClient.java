package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play services' API client. It connects on the main looper: with a player
 * signed in to Play Games (and, when the client names an account, that account) it is connected;
 * otherwise the connection fails with SIGN_IN_REQUIRED and the sign-in screen as its resolution.
 */
public class GoogleApiClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private String mAccountName;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
        }

        /**
         * Ignored, so any set of APIs connects; the real builder keeps each API, and its build
         * throws if none was added.
         */
        public Builder addApi(Api api, Object options) {
            return this;
        }

        /**
         * Ignored; scopes are never requested or checked here.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public Builder useDefaultAccount() {
            mAccountName = null;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private volatile boolean mConnected;
    private volatile boolean mConnecting;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                Player player = Games.signedInPlayer();
                if (player != null && (mBuilder.mAccountName == null || mBuilder.mAccountName.equals(player.getAccountName()))) {
                    mConnected = true;
                    if (mBuilder.mCallbacks != null) {
                        mBuilder.mCallbacks.onConnected(null);
                    }
                } else if (mBuilder.mFailedListener != null) {
                    mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            new Intent(ACTION_SIGN_IN)));
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
