package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;

import bpm.sushibox.R;

/**
 * Screen transitions: LATERAL slides screens sideways, VERTICAL slides a screen up over the
 * current one (and down again on back).
 */
public class NavigationAnimationUtils {

    public enum NavigationAnimationType {
        LATERAL,
        VERTICAL
    }

    /**
     * Call right after startActivity.
     */
    public static void overrideForwardAnimation(Activity activity, NavigationAnimationType type) {
        if (type == NavigationAnimationType.VERTICAL) {
            // VERTICAL: the new screen slides up while the current one stays still underneath, so
            // only the incoming screen is seen moving.
            activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
        } else {
            activity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

    /**
     * Call right after finish or onBackPressed.
     */
    public static void overrideBackAnimation(Activity activity, NavigationAnimationType type) {
        if (type == NavigationAnimationType.VERTICAL) {
            // Mirror of the forward pair: the screen underneath stays still while the leaving one
            // slides down.
            activity.overridePendingTransition(R.anim.stay_animation, R.anim.swipe_out_top_to_bottom);
        } else {
            activity.overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
        }
    }
}
