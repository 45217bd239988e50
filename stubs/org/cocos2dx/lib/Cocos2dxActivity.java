package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Cocos2d-x engine's activity: it loads no native library and draws nothing. Its
 * GL surface view exists from onCreate, and work for the game runs in order on one game thread of
 * its own.
 */
public class Cocos2dxActivity extends Activity {
    private GLSurfaceView mGLSurfaceView;
    private ExecutorService mGLThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "GLThread");
                thread.setDaemon(true);
                return thread;
            }
        });
        mGLSurfaceView = new GLSurfaceView(this);
    }

    @Override
    protected void onDestroy() {
        mGLThread.shutdown();
        super.onDestroy();
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs on this stub's own executor; Cocos2d-x queues it on the GL surface view.
        mGLThread.execute(runnable);
    }
}
