package com.my.mcgc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

/**
 * Allows you to sync game data between multiple devices. You can save only single blob of data (up to 3MB) to the server.
 * If you need more save slots, use the name of the slot you want to use. By default, the name is "Save_1".
 * Warning: If you modify a save on one device and then save it on other device with older revision, it may lead to cloud save conflict.
 * Please handle such situation: get server save and use whatever it contains.
 */
public class MCGCSave {
    public static final String DEFAULT_NAME = "Save_1";  // Name of default save slot of the player.
    public static final int MAX_DESCRIPTION_LENGTH = 1024;  // The limit of description length in characters.
    public static final int MAX_DATA_SIZE = 1024 * 1024 * 3;  // The limit of save data size in bytes.
    private static final String PREFERENCE_NAME = "my.com.mcgc.save_revision_info";  // To save save revision in application's preferences.

    private final String mName;
    private int mRevision;
    private String mDescription;
    private byte[] mData;

    public MCGCSave() {
        this(DEFAULT_NAME);
    }

    public MCGCSave(String name) {
        mName = name;

        loadRevision();
    }

    /**
     * Gets save name (slot name), e.g. "Save_1". You can't change it.
     * @return Save name.
     */
    public String name() {
        return mName;
    }

    /**
     * Gets save description. This can be used to show save description near save data, not other meaning is supported.
     * It may be null if save does not contain this field.
     * @return Save description or null.
     */
    public String description() {
        return mDescription;
    }

    /**
     * Sets save slot description (up to 1024 characters).
     * @param value Save description.
     */
    public void setDescription(String value) {
        mDescription = value;
    }

    /**
     * Gets save data (up to 3MB). The save is saved as-is.
     * @return Save data.
     */
    public byte[] data() {
        return mData;
    }

    /**
     * Sets save data (up to 3MB). The save is saved as-is.
     * @param value Save data.
     */
    public void setData(byte[] value) {
        mData = value;
    }

    /**
     * Interface for receiving notifications when operation of saving the save is completed.
     * Callback is invoked on the main thread.
     */
    public interface CommitCallback {
        void onCommitted(MCGCSave save, MCGCException e);
    }

    public interface UpdateCallback {
        void onUpdated(MCGCSave save, MCGCException e);
    }

    /**
     * Sends save to the MCGC server.
     * @param _callback Callback when operation is completed.
     */
    public void commit(final CommitCallback _callback) {
        final CommitCallback callback = new CommitCallbackUiHelper(_callback);

        if (mDescription != null && mDescription.length() > MAX_DESCRIPTION_LENGTH) {
            // Validation failures are posted through the main-thread helper, so even these
            // synchronous checks reach the caller asynchronously.
            callback.onCommitted(null, new MCGCException(MCGCException.ERROR_WRONG_DATA, String.format("Length of save's description must be no more than 1024. But it was %d", mDescription.length())));
            return;
        }
        if (mData != null && mData.length > MAX_DATA_SIZE) {
            callback.onCommitted(null, new MCGCException(MCGCException.ERROR_WRONG_DATA, "Size of save's data must be 3 Mb or less"));
            return;
        }

        // The revision read from preferences at construction is sent so the server can detect that
        // another device committed a newer save.
        MCGCRequest request = new MCGCRequest(MCGCRequest.SAVE_COMMIT)
                .putParam("revision", String.valueOf(mRevision))
                .putPostParam("description", mDescription != null ? mDescription : "")
                .putParam("prefix", mName)
                .putPostParam("data", getDataBase64())
                .setCallback(new MCGCRequest.ResponseCallback() {
                    @Override
                    public void onResponse(MCGCResponse response, MCGCException e) {
                        if (response != null) {
                            if (response.isError()) {
                                // Code 1 is treated as a save conflict. The server's revision and
                                // description are wrapped in a fresh save for the caller to
                                // resolve; its data is left null.
                                if (response.getError().getCode() == MCGCException.SERVER_ERROR_SAVE_CONFLICT) {
                                    MCGCSave serverSave = new MCGCSave(name());
                                    // A missing revision falls back to 0 rather than failing.
                                    serverSave.mRevision = response.dataAsObject().optInt("revision", 0);
                                    serverSave.setDescription(response.dataAsObject().optString("description", null));
                                    callback.onCommitted(null, new MCGCSaveConflictException(serverSave));
                                }
                                else {
                                    callback.onCommitted(null, response.getError());
                                }
                            } else {
                                // The new revision is stored before the callback runs, so the next
                                // commit from this device sends the updated value.
                                mRevision = response.dataAsObject().optInt("revision", 0);

                                saveRevision();

                                callback.onCommitted(MCGCSave.this, null);
                            }
                        }
                        else {
                            callback.onCommitted(null, e);
                        }
                    }
                });

        MCGCSession.currentSession().performRequest(request);
    }

    public void update(final UpdateCallback _callback) {
        final UpdateCallback callback = new UpdateCallbackUiHelper(_callback);

        MCGCRequest request = new MCGCRequest(MCGCRequest.SAVE_UPDATE)
                .putParam("prefix", mName)
                .setCallback(new MCGCRequest.ResponseCallback() {
                    @Override
                    public void onResponse(MCGCResponse response, MCGCException e) {
                        if (response != null) {
                            if (response.isError()) {
                                callback.onUpdated(null, response.getError());
                            }
                            else {
                                // Update overwrites all local fields with the server copy,
                                // including data, and persists the revision so later commits build
                                // on it.
                                mRevision = response.dataAsObject().optInt("revision", 0);
                                mDescription = response.dataAsObject().optString("description", null);
                                setDataBase64(response.dataAsObject().optString("data", null));

                                saveRevision();

                                callback.onUpdated(MCGCSave.this, null);
                            }
                        }
                        else {
                            callback.onUpdated(null, e);
                        }
                    }
                });

        MCGCSession.currentSession().performRequest(request);
    }

    private String getDataBase64() {
        // A null data array is sent as an empty string. NO_WRAP keeps the Base64 output on one
        // line.
        return mData == null ? "" : Base64.encodeToString(mData, Base64.NO_WRAP);
    }

    private void setDataBase64(String base64) {
        // A missing "data" field leaves the data null instead of an empty array.
        mData = base64 == null ? null : Base64.decode(base64, Base64.NO_WRAP);
    }

    private void saveRevision() {
        SharedPreferences preferences = MCGC.appContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The revision is kept per slot name, so each slot tracks its own revision independently.
        // commit() writes synchronously before the callback fires.
        preferences.edit()
                .putInt(mName, mRevision)
                .commit();
    }

    private void loadRevision() {
        SharedPreferences preferences = MCGC.appContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A slot that was never saved starts at revision 0.
        mRevision = preferences.getInt(mName, 0);
    }

    private static class CommitCallbackUiHelper implements CommitCallback {
        private final CommitCallback mCallback;
        private final Handler mMainHandler;

        CommitCallbackUiHelper(CommitCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onCommitted(final MCGCSave save, final MCGCException e) {
            // A null user callback is allowed; results are then dropped.
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onCommitted(save, e);
                    }
                });
            }
        }
    }

    private static class UpdateCallbackUiHelper implements UpdateCallback {
        private final UpdateCallback mCallback;
        private final Handler mMainHandler;

        UpdateCallbackUiHelper(UpdateCallback callback) {
            mCallback = callback;
            mMainHandler = new Handler(MCGC.appContext().getMainLooper());
        }

        @Override
        public void onUpdated(final MCGCSave save, final MCGCException e) {
            if (mCallback != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onUpdated(save, e);
                    }
                });
            }
        }
    }
}
