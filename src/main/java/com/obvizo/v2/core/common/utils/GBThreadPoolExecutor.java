/*
 * A lazily created pool of four fixed threads whose queue is a PriorityBlockingQueue ordered by
 * RunnableComparator. Waiting tasks are taken by lowest priority value, then by creation sequence.
 * The threads come from WorkerThreadFactory.
 */
package com.obvizo.v2.core.common.utils;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's pool of worker threads for network and disk work. Queued DownloadRunnables are
 * taken by priority (see DownloadRunnable); other runnables count as priority 1.
 */
public class GBThreadPoolExecutor extends ThreadPoolExecutor {

    private static final int THREAD_COUNT = 4;
    private static final int DEFAULT_PRIORITY = 1;

    private static GBThreadPoolExecutor sInstance;

    private GBThreadPoolExecutor() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool stays at four
        // threads; 11 is only the queue's starting capacity.
        super(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(11, new RunnableComparator()), new WorkerThreadFactory());
    }

    /**
     * Being synchronized means that concurrent first calls still create a single instance.
     */
    public static synchronized GBThreadPoolExecutor instance() {
        if (sInstance == null) {
            sInstance = new GBThreadPoolExecutor();
        }
        return sInstance;
    }

    private static class RunnableComparator implements Comparator<Runnable> {
        @Override
        public int compare(Runnable left, Runnable right) {
            int result = Integer.compare(priorityOf(left), priorityOf(right));
            if (result == 0) {
                // Ties go to the runnable created first: priority-0 runnables with sequence
                // numbers 5 and 7 run 5 first. Other runnables get sequence 0, so among priority-1
                // entries they are never placed after a DownloadRunnable.
                result = Long.compare(sequenceOf(left), sequenceOf(right));
            }
            return result;
        }

        private static int priorityOf(Runnable runnable) {
            return runnable instanceof DownloadRunnable ? ((DownloadRunnable) runnable).mPriority : DEFAULT_PRIORITY;
        }

        private static long sequenceOf(Runnable runnable) {
            return runnable instanceof DownloadRunnable ? ((DownloadRunnable) runnable).mSequence : 0L;
        }
    }

    /**
     * Daemon threads, so that pending work never keeps the process alive.
     */
    private static class WorkerThreadFactory implements ThreadFactory {
        /**
         * Counting starts at 1, so threads are named GBThreadPool-1, GBThreadPool-2 and so on.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GBThreadPool-" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
