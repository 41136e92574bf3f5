package com.obvizo.v2.core.common.accessibility;

/**
 * Implemented by the screens (activities and fragments) that give accessibility services a title
 * to announce when they are shown.
 */
public interface IAccessibilityInterface {

    /**
     * The title announced for this screen.
     */
    String getScreenTitleForAccessibility();
}
