/*
 * Keeps one GoogleApiClient and the list of operations waiting for it. add appends an operation
 * and then either drains the list at once, if the client is connected, or asks the client to
 * connect; onConnected drains the list, and onConnectionFailed hands every waiting operation the
 * failure on the main thread. init must come before the first add, because add calls
 * mClient.isConnected() without a null check.
 */
package com.my.mcsocial;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the GoogleApiClient built from the builder it is given and runs Google operations on it:
 * work that comes connects the client; once connected, UI operations run on the main thread and
 * background ones on a worker thread (with a main-thread Handler to answer on). A connection
 * failure is handed to each waiting operation.
 */
class MCSGoogleQueue implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The queue itself calls only onConnectionFailed; onError is how an operation reports its own
     * failures.
     */
    interface GoogleOperation {
        void onError(MCSocialException ex);

        void onConnectionFailed(ConnectionResult connectionResult);
    }

    interface GoogleUIOperation extends GoogleOperation {
        void execute(GoogleApiClient client);
    }

    /**
     * Runs on the worker thread; mainHandler lets the operation post its answers back to the main
     * thread.
     */
    interface GoogleBackgroundOperation extends GoogleOperation {
        void execute(GoogleApiClient client, Handler mainHandler);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Operations added but not yet run or failed; guarded by this, and emptied all at once by
     * takePending.
     */
    private final List<GoogleOperation> mPending = new ArrayList<>();
    private GoogleApiClient mClient;
    /**
     * Created by worker() when the first background operation runs, then kept.
     */
    private Handler mWorker;

    /** Replaces the client with one built from the builder; the old one is disconnected. */
    synchronized void init(GoogleApiClient.Builder builder) {
        // The old client is disconnected before it is dropped; pending operations stay in the list
        // and run on the new client once it connects.
        if (mClient != null) {
            mClient.disconnect();
        }
        mClient = builder.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    /**
     * The lock covers only the append and the connected check; runPending and connectApiClient are
     * called after it is released, and runPending takes the lock again itself.
     */
    void add(GoogleOperation operation) {
        boolean connected;
        synchronized (this) {
            mPending.add(operation);
            connected = mClient.isConnected();
        }
        // When the client is connected, this operation runs now together with any others still
        // waiting; otherwise the list is drained later by onConnected or onConnectionFailed.
        if (connected) {
            runPending();
        } else {
            connectApiClient();
        }
    }

    /** Drops the operations that wait for a connection. */
    synchronized void stop() {
        // Dropped operations get no callback of any kind.
        mPending.clear();
    }

    synchronized void connectApiClient() {
        if (mClient != null) {
            mClient.connect();
        }
    }

    synchronized void disconnectApiClient() {
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        runPending();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged: pending operations stay in the list, and no new connect is requested here.
        MCSLog.w("Google API client connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // takePending empties the list first, so an operation added while the failure is being
        // delivered does not get this failure; its own add requests a new connect.
        for (final GoogleOperation operation : takePending()) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    operation.onConnectionFailed(result);
                }
            });
        }
    }

    /**
     * Copies and clears under one lock, so each operation is taken exactly once even when add runs
     * on another thread at the same time.
     */
    private synchronized List<GoogleOperation> takePending() {
        List<GoogleOperation> operations = new ArrayList<>(mPending);
        mPending.clear();
        return operations;
    }

    /**
     * The client is read under the lock and then shared by every operation taken in this pass.
     */
    private void runPending() {
        final GoogleApiClient client;
        synchronized (this) {
            client = mClient;
        }
        for (final GoogleOperation operation : takePending()) {
            // Any operation that is not a background operation is cast to and run as a UI
            // operation.
            if (operation instanceof GoogleBackgroundOperation) {
                worker().post(new Runnable() {
                    @Override
                    public void run() {
                        ((GoogleBackgroundOperation) operation).execute(client, mMainHandler);
                    }
                });
            } else {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((GoogleUIOperation) operation).execute(client);
                    }
                });
            }
        }
    }

    /**
     * Starts the HandlerThread on first use; the lock stops two threads from creating two workers.
     */
    private synchronized Handler worker() {
        if (mWorker == null) {
            HandlerThread thread = new HandlerThread("MCSGoogleQueue");
            thread.start();
            mWorker = new Handler(thread.getLooper());
        }
        return mWorker;
    }

    private void onMainThread(Runnable runnable) {
        // Already on the main thread, the runnable runs at once, inside the caller's call; from
        // any other thread it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
