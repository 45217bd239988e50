package com.my.mcsocial;

/** Decides which thread the results meant for the C++ side run on. */
public interface MCSocialThreadHelper {
    /**
     * The implementation picks the thread. The callback may run later rather than before this
     * returns.
     */
    void runOnNecessaryThread(Runnable callback);
}
