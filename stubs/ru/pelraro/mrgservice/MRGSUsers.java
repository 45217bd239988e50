package ru.pelraro.mrgservice;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the MRGS SDK's users: user ids kept in numbered slots, and the authorised one. */
public class MRGSUsers {
    private static final MRGSUsers mInstance = new MRGSUsers();
    private final Map<Integer, String> mSlots = new TreeMap<>();
    private String mCurrentUserId;

    public static MRGSUsers instance() {
        return mInstance;
    }

    public synchronized void registerNewUser(String userId, int slot) {
        mSlots.put(slot, userId);
    }

    /** Removing the authorised user's slot also ends that authorisation. */
    public synchronized void removeUser(int slot) {
        String removed = mSlots.remove(slot);
        if (removed != null && removed.equals(mCurrentUserId)) {
            mCurrentUserId = null;
        }
    }

    public synchronized MRGSList getAllUsers() {
        MRGSList users = new MRGSList();
        for (Map.Entry<Integer, String> entry : mSlots.entrySet()) {
            MRGSMap user = new MRGSMap();
            user.put("userId", entry.getValue());
            user.put("slot", entry.getKey());
            users.add(user);
        }
        return users;
    }

    /** Only a registered user can be authorised. */
    public synchronized void authorizationUserWithId(String userId) {
        if (mSlots.containsValue(userId)) {
            mCurrentUserId = userId;
        }
    }

    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }
}
