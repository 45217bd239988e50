package com.my.heroesofutopia;

import com.my.mcsocial.MCSocialThreadHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.mrgservice.MRGServiceCpp;

/**
 * Singleton that routes work to the Cocos2d-x GL thread, buffering it while no game view exists.
 */
@SuppressWarnings("unused")
public class GameThreadHelper {
    private Cocos2dxActivity mGameActivity;
    private static final List<Runnable> mQueue = new ArrayList<>();
    private static GameThreadHelper mInstance;

    public static synchronized GameThreadHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GameThreadHelper();
        }
        return mInstance;
    }

    private GameThreadHelper() {
    }

    public Cocos2dxActivity gameActivity() {
        return mGameActivity;
    }

    /**
     * Queued work is flushed on attach; the queue is emptied first because invokeOnGameThread adds
     * each task to it again when the view is still null.
     */
    public void attachGameActivity(Cocos2dxActivity activity) {
        synchronized (mQueue) {
            mGameActivity = activity;
            List<Runnable> pending = new ArrayList<>(mQueue);
            mQueue.clear();
            for (Runnable r : pending) {
                invokeOnGameThread(r);
            }
        }
    }

    /**
     * Queue is always cleared, even if another activity is attached, so pending work is dropped on
     * detach.
     */
    public void detachGameActivity(Cocos2dxActivity activity) {
        if (mGameActivity == activity) {
            mGameActivity = null;
        }

        synchronized (mQueue) {
            mQueue.clear();
        }
    }

    public void execute(Runnable r) {
        invokeOnGameThread(r);
    }

    public MRGServiceCpp.ThreadHelper getMRGSHelper() {
        return new MRGServiceCpp.ThreadHelper() {
            @Override
            public void runOnNecessaryThread(Runnable callback) {
                invokeOnGameThread(callback);
            }
        };
    }

    public MCSocialThreadHelper getMCSocialHelper() {
        return new MCSocialThreadHelper() {
            @Override
            public void runOnNecessaryThread(Runnable callback) {
                invokeOnGameThread(callback);
            }
        };
    }

    // Runs on the GL thread when the game view exists, otherwise queues until an activity is
    // attached; checked under the queue's lock, so work posted during an attach is not stranded
    private void invokeOnGameThread(Runnable r) {
        synchronized (mQueue) {
            if (mGameActivity != null && mGameActivity.getGLSurfaceView() != null) {
                mGameActivity.runOnGLThread(r);
            } else {
                mQueue.add(r);
            }
        }
    }
}
