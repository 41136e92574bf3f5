package com.obvizo.v2.core.common.navbar.utils;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Sizes of the navbar, for the screens that lay their content out under it.
 */
public class NavbarUtils {

    /**
     * Height of the collapsed navbar, in dp.
     */
    private static final float COLLAPSED_NAVBAR_HEIGHT_DP = 56f;

    /**
     * Height in pixels of the collapsed navbar of a section. Every section's navbar has the same
     * collapsed height, so the id does not change the result.
     */
    public static int getCollapsedNavbarHeight(String sectionId) {
        // Recomputed on every call, not cached; CommonNavbar calls this on each scroll change and
        // divides by the result.
        return UiUtils.convertDpToPixel(COLLAPSED_NAVBAR_HEIGHT_DP);
    }
}
