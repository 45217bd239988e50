/*
 * Remembers the most recently started activity and, while buffering is enabled, appends each start
 * and stop to an event list that callers read and clear; every change to that list is made under
 * the list's own lock.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Class buffering lifecycle events while buffering is enabled
 */
class MRGSLifecycleBuffer {

    enum EventType {
        ON_START,
        ON_STOP,
    }

    static class Event {
        final EventType type;
        final Activity activity;

        Event(EventType type, Activity activity) {
            this.type = type;
            this.activity = activity;
        }
    }

    private Activity mCurrentActivity;
    private final List<Event> mEventBuffer = new ArrayList<Event>();
    private boolean mBufferEnabled = false;

    public void onStart(Activity activity) {
        mCurrentActivity = activity;
        if (mBufferEnabled) {
            synchronized (mEventBuffer) {
                mEventBuffer.add(new Event(EventType.ON_START, activity));
            }
        }
    }

    public void onStop(Activity activity) {
        if (mBufferEnabled) {
            synchronized (mEventBuffer) {
                mEventBuffer.add(new Event(EventType.ON_STOP, activity));
            }
        }

        // Only the current activity clears the reference: after starting A and then B, stopping A
        // leaves B as the current activity.
        if (activity.equals(mCurrentActivity)) {
            mCurrentActivity = null;
        }
    }

    void enableBuffer(boolean enable) {
        mBufferEnabled = enable;
    }

    void clearBuffer() {
        synchronized (mEventBuffer) {
            mEventBuffer.clear();
        }
    }

    /**
     * Returns the live list rather than a copy, so code iterating over it needs the same lock that
     * the writers take.
     */
    List<Event> getBufferedEvents() {
        return mEventBuffer;
    }

    Activity currentActivity() {
        return mCurrentActivity;
    }
}
