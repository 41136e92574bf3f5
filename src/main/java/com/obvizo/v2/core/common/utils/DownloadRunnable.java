package com.obvizo.v2.core.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request to run on GBThreadPoolExecutor. Waiting runnables with a lower priority value run
 * first (0 before 1); runnables of equal priority run in the order they were queued.
 */
public abstract class DownloadRunnable implements Runnable {

    /**
     * One counter shared by all instances, so every runnable gets a distinct sequence number.
     */
    private static final AtomicLong sSequence = new AtomicLong();

    protected String mUrl;
    final int mPriority;
    final long mSequence;

    public DownloadRunnable(int priority, String url) {
        mPriority = priority;
        mUrl = url;
        // Numbered when created, not when queued: of two runnables with equal priority, the one
        // created first runs first.
        mSequence = sSequence.getAndIncrement();
    }

    public String getUrl() {
        return mUrl;
    }
}
