/*
 * Speaks a text through the screen reader by sending an announcement accessibility event, reached
 * through a static Companion instance.
 */
package com.obvizo.v2.core.common.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility helpers, called as AccessibilityUtils.Companion.announceAccessibilityEvent(...).
 */
public class AccessibilityUtils {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Makes the screen reader (when one is on) say the text.
         */
        public void announceAccessibilityEvent(Context context, String text) {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // When the service is missing or accessibility is off, no event is built, so the call
            // does nothing.
            if (manager == null || !manager.isEnabled()) {
                return;
            }
            // The announcement's spoken words come from the event's text list, filled before
            // sending.
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(text);
            manager.sendAccessibilityEvent(event);
        }
    }
}
