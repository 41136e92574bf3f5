package com.obvizo.v2.core.common.custom.swipe;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open or closed state of SwipeRevealLayout rows by item id, so a row recycled for
 * another item shows that item's state and not the previous one's.
 */
public class ViewBinderHelper {

    private final Map<String, Boolean> mOpenStates = new HashMap<>();

    /**
     * Gives the layout the stored state of the item (closed when unknown) and records its later
     * changes under that id.
     */
    public void bind(SwipeRevealLayout swipeRevealLayout, final String id) {
        // The previous item's listener is dropped first, so restoring the state here does not
        // record it under the old id.
        swipeRevealLayout.setOnStateChangeListener(null);

        // An id never seen reads as closed; the null check also keeps the unboxing from failing.
        Boolean isOpen = mOpenStates.get(id);
        if (isOpen != null && isOpen) {
            swipeRevealLayout.open(false);
        } else {
            swipeRevealLayout.close(false);
        }

        swipeRevealLayout.setOnStateChangeListener(new SwipeRevealLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOpen) {
                // Entries are only added or overwritten, never removed, so the map holds one entry
                // per distinct id ever bound.
                mOpenStates.put(id, isOpen);
            }
        });
    }
}
