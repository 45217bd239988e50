package com.my.mcgc;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MCGCThreadUtil
{
    private static final int POOL_CORE_SIZE = Runtime.getRuntime().availableProcessors();
    private static final int POOL_MAX_SIZE = POOL_CORE_SIZE;
    private static final int POOL_ALIVE_TIME_SEC = 5;

    /**
     * Core and maximum size are both the processor count, so extra tasks wait in the 25-slot queue
     * rather than adding threads.
     */
    private static ThreadPoolExecutor mExecutor =
            new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, POOL_ALIVE_TIME_SEC, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(25));

    /**
     * Tasks are dropped with an error log when the queue is full, instead of letting execute throw
     * a rejection.
     */
    static void invokeInBackground(Runnable task)
    {
        // No sense to lock whole pool to get it's queue remaining capacity and then if it's greater than zero to invoke task because any
        // other thread can easily fill the last empty space in the queue. On the other hand catching possible exceptions alone is also not
        // an option because it is a sign of improper work of library and if they are handled possible errors can be missed.
        if (mExecutor.getQueue().remainingCapacity() > 0)
        {
            mExecutor.execute(task);

            // The next information is not guaranteed to be 100% correct due to its retrieval is not a part of atomic operation but in
            // practice there will not be any significant inconsistency in these data because of pool queue and size. Anyway it is not
            // a big issue here to have inconsistent values as we just print data to logs
            MCGCLog.verbose(String.format("Current pool size: %d. Active threads count: %d. Blocking queue remaining capacity: %d", mExecutor.getPoolSize(), mExecutor.getActiveCount(), mExecutor.getQueue().remainingCapacity()));
        }
        else
        {
            MCGCLog.error("Thread pool blocking queue is full. Something went wrong...");
        }
    }
}
