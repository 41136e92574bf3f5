package com.obvizo.v2.core.roots;

import com.obvizo.v2.data.Settings;

public class BrowsingUtils {

    /**
     * True when the section is one of the root's navigation elements, whose bar already shows the
     * section's title.
     */
    public static boolean hasSectionOnNavigationElements(String sectionId) {
        // This is the same test the root activity uses to decide which sections get a title in its
        // bar.
        return Settings.isSectionOnRoot(sectionId);
    }
}
