package com.obvizo.v2.modules;

import com.obvizo.v2.core.common.utils.GBLog;

/**
 * Base of the module managers. A module is a set of classes behind one bridge class, named by
 * {@link #getBridgeClassName()}; the manager creates that bridge the first time it is asked for it.
 * A module whose bridge class is not in the app stays deactivated.
 *
 * @param <T> the interface the bridge implements
 */
public abstract class AbsBaseModuleManager<T> {

    private static final String TAG = "AbsBaseModuleManager";

    private T mBridgeImplementation;
    private boolean mBridgeLoaded = false;

    protected abstract String getBridgeClassName();

    protected abstract String getModuleName();

    @SuppressWarnings("unchecked")
    private synchronized void loadBridge() {
        if (mBridgeLoaded) {
            return;
        }
        // Set before the attempt, so a failed load is never retried and later calls return null at
        // once.
        mBridgeLoaded = true;
        try {
            // The cast to T is unchecked: a bridge of another type fails only with
            // ClassCastException where the caller uses it.
            mBridgeImplementation = (T) Class.forName(getBridgeClassName()).getDeclaredConstructor().newInstance();
            GBLog.i(TAG, getModuleName() + " activated");
        } catch (ReflectiveOperationException | LinkageError e) {
            GBLog.w(TAG, getModuleName() + " not activated: " + e);
        }
    }

    public boolean isModuleActivated() {
        loadBridge();
        return mBridgeImplementation != null;
    }

    public T getBridgeImplementation() {
        loadBridge();
        return mBridgeImplementation;
    }
}
