/*
 * Opens a plain error screen for a section. startActivity builds the intent with the section id,
 * and onCreate puts a close button and an error title on the navbar and a centred message in the
 * content.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Shown in place of content that a link or a screen could not find (a product, an order...).
 */
public class NotFoundActivity extends GBNavbarActivity {

    public static void startActivity(Context context, String sectionId) {
        Intent intent = new Intent(context, NotFoundActivity.class);
        intent.putExtra(EXTRA_SECTION_ID, sectionId);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the base onCreate builds mNavBar and mContent, which the lines below
        // use.
        super.onCreate(savedInstanceState);

        mNavBar.addLeftButton(CommonNavbarButton.createCloseButton(this, mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNavBar.setTitle(Languages.getErrorTitle(), true);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        int padding = UiUtils.convertDpToPixel(24f);
        // The navbar is drawn over mContent, so the top padding adds the navbar height to the
        // 24dp, keeping the message below the navbar.
        message.setPadding(padding, mNavBar.getNavBarHeight() + padding, padding, padding);
        message.setText(Languages.getSomethingWrongHappened());
        mContent.addView(message, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }
}
