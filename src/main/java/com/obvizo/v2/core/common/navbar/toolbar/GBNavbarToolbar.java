package com.obvizo.v2.core.common.navbar.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The action buttons of a navbar: one button per element of the section's navbar (in the order
 * of the settings), each opening the section the element names. A whitelist, when set, keeps only
 * the listed elements.
 */
public class GBNavbarToolbar extends LinearLayout {

    private final String mSectionId;
    /**
     * Only membership matters; the buttons follow the order of the settings, not of this set.
     */
    private final Set<String> mWhitelist = new LinkedHashSet<>();

    public GBNavbarToolbar(Context context, String sectionId) {
        super(context);
        mSectionId = sectionId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    }

    /**
     * Keeps the element with this id when the buttons are created; once an id is whitelisted,
     * elements not whitelisted are left out.
     */
    public void addWhitelistElement(String elementId) {
        // It takes effect only on the next createActionButtons call.
        mWhitelist.add(elementId);
    }

    /**
     * Replaces the toolbar's buttons by the buttons of the section's navbar elements.
     */
    public void createActionButtons() {
        // Clears the old buttons, so repeated calls rebuild instead of appending.
        removeAllViews();
        String[] order = NavbarSettings.getGbsettingsSectionsNavbarElementsOrder(mSectionId);
        if (order == null) {
            return;
        }
        for (String elementId : order) {
            // An empty whitelist keeps every element.
            if (!mWhitelist.isEmpty() && !mWhitelist.contains(elementId)) {
                continue;
            }
            final GBNavbarElement element = new GBNavbarElement(NavbarSettings.getGbsettingsSectionNavbarElements(mSectionId, elementId), mSectionId, GBNavbarElement.ElementType.ACTION_SHEET);
            // Elements of an unknown type, or with no section to open, get no button.
            if (element.getType() == GBNavbarElement.NavbarElementType.NAVBAR_ELEMENT_UNKNOWN || !Utils.isStringValid(element.getTargetSectionId())) {
                continue;
            }
            // The title font is shop-wide; the section id styles the button.
            CommonNavbarButton button = CommonNavbarButton.createTextButton(getContext(), mSectionId, element.getTitle(), NavbarSettings.getGbsettingsNavbarActionbuttonTitlefont());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is read when the button is tapped, from the element built for
                    // this button.
                    GBLinkNavigationController.openSectionNavigation(v.getContext(), element.getTargetSectionId());
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }
}
