/*
 * Runs MCGCRequest objects one at a time, in the order added, on one background thread. add may be
 * called from any thread: it appends under the list lock, then wakes the worker through
 * mEmptyLock. start makes a worker if none runs; stop interrupts it and clears mThread, which the
 * loop checks so the old worker exits. Requests still queued at stop stay in the list and run
 * after the next start.
 */
package com.my.mcgc;

import java.util.LinkedList;
import java.util.List;

class MCGCQueue {
    private final List<MCGCRequest> mRequests = new LinkedList<MCGCRequest>();
    /**
     * Volatile so the worker sees stop clearing it or start replacing it.
     */
    private volatile Thread mThread;
    private final Object mEmptyLock = new Object();

    public void add(MCGCRequest _operation) {
        synchronized (mRequests) {
            mRequests.add(_operation);
        }
        MCGCLog.verbose("Operation added to MCGCQueue");
        synchronized (mEmptyLock) {
            mEmptyLock.notifyAll();
        }
    }

    public synchronized void start() {
        if (mThread == null) {
            mThread = new Thread(new QueueRunnable());
            mThread.start();
        }
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private class QueueRunnable implements Runnable {
        @Override
        public void run() {
            // Ends when this thread is no longer the current worker or has been interrupted.
            while (mThread == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
                MCGCRequest operation = null;
                synchronized (mRequests) {
                    if (mRequests.size() > 0) {
                        operation = mRequests.get(0);
                        mRequests.remove(0);
                    }
                }
                if (operation != null) {
                    MCGCLog.verbose("Executing operation in MCGCQueue");
                    // Runs on this thread, callback included, so a slow request holds back all
                    // later ones.
                    operation.executeWithCallback();
                    MCGCLog.verbose("Operation in MCGCQueue has been executed");
                } else {
                    try {
                        // Checked again under the lock that add() notifies with, so a request added
                        // after the check above still wakes this wait.
                        synchronized (mEmptyLock) {
                            if (mRequests.isEmpty()) {
                                mEmptyLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        MCGCLog.verbose("MCGCQueue thread has been stopped");
                        break;
                    }
                }
            }
        }
    }
}
