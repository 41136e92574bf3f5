/*
 * Stand-in for the external stats module (an outside analytics service): the module is always
 * there, and its bridge only keeps the tracked events in memory; nothing is sent anywhere.
 */
package com.obvizo.v2.modules.externalStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gives access to the external stats module (login, sign up and search events).
 */
public final class ExternalStatsModuleManager {

    /**
     * Created when the class loads, so no locking is needed to share it.
     */
    public static final ExternalStatsModuleManager INSTANCE = new ExternalStatsModuleManager();

    private final ExternalStatsBridge mBridge = new ExternalStatsBridge();

    private ExternalStatsModuleManager() {
    }

    /**
     * Always true, so callers never take their not-activated path.
     */
    public boolean isModuleActivated() {
        return true;
    }

    public ExternalStatsBridge getBridgeImplementation() {
        return mBridge;
    }

    /**
     * Events of the external stats, kept as lines of text ("login email").
     */
    public static final class ExternalStatsBridge {
        /**
         * Track calls may come from any thread; each add on the synchronized list is atomic.
         */
        private final List<String> mTrackedEvents = Collections.synchronizedList(new ArrayList<String>());

        public void trackLogin(String method) {
            // String concatenation turns a null method into "login null".
            mTrackedEvents.add("login " + method);
        }

        public void trackSignUp(String method) {
            mTrackedEvents.add("sign_up " + method);
        }

        public void trackSearch(String keyword) {
            mTrackedEvents.add("search " + keyword);
        }

        public List<String> getTrackedEvents() {
            // The copy is made under the list's lock, so concurrent adds wait; callers get a
            // snapshot they can read without locking.
            synchronized (mTrackedEvents) {
                return new ArrayList<>(mTrackedEvents);
            }
        }
    }
}
