/*
 * Builds the item tree for a banner slideshow widget. It reads the widget's link elements from
 * settings and wraps each in a list navigation item with its own click listener. All of those
 * items are then nested in a single banner item that pages horizontally with an indicator.
 * mWidgetItems is cleared first, so each build replaces the previous result. notifyDataRefreshed
 * runs even when no banner is added, so listeners are told about an empty result too.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.loaders;

import android.content.Context;
import android.view.View;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetLoaderNavigation;
import com.obvizo.v2.core.widgets.WidgetUtils;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCommerceBannerNavigationBigSlideshow extends WidgetLoaderNavigation {
    public WidgetLoaderCommerceBannerNavigationBigSlideshow(Context context, String sectionId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, sectionId, listener);
    }

    @Override
    public void buildGBWidgetItems() {
        List<GBLinkNavigationElement> gbLinks = WidgetsSettings.getGbsettingsWidgetsElements(mWidgetId);

        mWidgetItems.clear();
        // Set to true on every build, independent of how many links exist.
        mHeaderOnlyVerticalMargins = true;
        
        List<GBWidgetItem> list = new ArrayList<GBWidgetItem>();

        for (int index = 0; index < gbLinks.size(); index++) {
            final GBLinkNavigationElement gbLinkNavigation = gbLinks.get(index);
            GBWidgetListNavigation.Builder itemBuilder = new GBWidgetListNavigation.Builder(mWidgetId, 94);
            itemBuilder.setGBLinkNavigation(gbLinkNavigation);
            itemBuilder.setSpanWidth(1f);
            itemBuilder.setParentWidgetSectionId(mParentSectionWidgetId);
            // Borders mark the ends of the list: with 3 links, index 0 gets the top border and
            // index 2 the bottom one. A single link gets both.
            itemBuilder.setShowBorderBottom(index == gbLinks.size() - 1);
            itemBuilder.setShowBorderTop(index == 0);
            // The id is the element's position as a string, so ids are unique only within this
            // banner.
            itemBuilder.setId(String.valueOf(index));
            // Each listener captures its own final element, so every page opens its own link and
            // not the last one in the loop.
            itemBuilder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GBLinkNavigationController.openLinkNavigation(mContext, gbLinkNavigation.getLink(), false);
                }
            });
            list.add(itemBuilder.build());
        }
        
        // With no link elements no banner is added, and mWidgetItems stays empty.
        if(!list.isEmpty())
        {
            GBWidgetBannerItem.Builder itemBuilderBanner = new GBWidgetBannerItem.Builder(mWidgetId, 20);
            itemBuilderBanner.setWidgetItemsList(list);
            itemBuilderBanner.setDisplayPagerIndicator(true);
            itemBuilderBanner.setOnlyVerticalMargin(false);
            itemBuilderBanner.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT);
            // The height comes from the full-screen helper. Its boolean argument is the negation
            // of isUnderNavbarEnabled(0), so it is true only when the banner does not start under
            // the navbar.
            itemBuilderBanner.setWidgetHeight(WidgetUtils.getHeightForFullScreenWidget(mContext,isUnderNavbarEnabled(0)?false:true, mParentSectionWidgetId));
            itemBuilderBanner.setId(mWidgetId + "_BANNER");
            itemBuilderBanner.setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId));
            // allowHeader always returns true here, so the top margin is skipped exactly when the
            // widget's header setting is enabled.
            itemBuilderBanner.setShoulApplyMarginTop(!(allowHeader() && WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)));
            itemBuilderBanner.setShoulApplyMarginBottom(true);
            itemBuilderBanner.setShouldBeginUnderNavbar(isUnderNavbarEnabled(0));
            mWidgetItems.add(itemBuilderBanner.build());
        }
        notifyDataRefreshed();

    }

    @Override
    protected boolean applyTopBorderToHeader() {
        // Headers of this widget never get a top border.
        return false;
    }

    @Override
    protected boolean allowHeader() {
        // Always true, which also makes the top-margin rule in buildGBWidgetItems depend only on
        // the header setting.
        return true;
    }
}
