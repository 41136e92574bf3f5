/*
 * Binds one navigation link element to a slideshow cell. getViewCell creates the cell and initUI
 * styles it from the UI parameters that getUIParameters builds for the widget. refreshCell then
 * fills the title, description, background image and optional button from the item's
 * GBWidgetListNavigation data. The item is held by the base indicator, and getObjectData narrows
 * it to that type. The TypeView given at construction decides whether the larger text line limits
 * are applied.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.navigation.views.WCommerceBannerNavigationSlideshowCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;
import com.obvizo.v2.data.Settings;

public class GBWidgetCommerceBannerNavigationSlideshowIndicator extends WidgetBaseIndicator {
    private TypeView typeView;

    public GBWidgetCommerceBannerNavigationSlideshowIndicator(GBWidgetItem gbWidgetItem, TypeView typeView) {
        super(gbWidgetItem);
        this.typeView = typeView;
    }

    @Override
    public View getViewCell(Context context, ViewGroup viewGroup) {
        return new WCommerceBannerNavigationSlideshowCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, CommonListCellBaseUIParameters uiParameters) {
        // Expects the holder's itemView to be the cell made by getViewCell, and uiParameters to be
        // the object built by getUIParameters; any other type throws ClassCastException.
        WCommerceBannerNavigationSlideshowCell cell = (WCommerceBannerNavigationSlideshowCell) gbRecyclerViewHolder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters) uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, CommonListCellBaseUIParameters uiParameters, int dataPosition, int displayPosition) {
        // The base refresh runs first, and the fields below are then written on every refresh
        // because recycled cells keep their old content.
        super.refreshCell(gbRecyclerViewHolder, gbBaseRecyclerAdapter, uiParameters, dataPosition, displayPosition);
        final WCommerceBannerNavigationSlideshowCell cell = (WCommerceBannerNavigationSlideshowCell) gbRecyclerViewHolder.itemView;

        cell.getViewTextTitle().setText(getObjectData().getGbLinkNavigation().getTitle());
        cell.getViewTextDescription().setText(getObjectData().getGbLinkNavigation().getDescription());

        // Hides the description when it is null and shows it otherwise, so a recycled cell does
        // not keep the previous item's visibility.
        if (getObjectData().getGbLinkNavigation().getDescription() == null)
            cell.getViewTextDescription().setVisibility(View.GONE);
        else
            cell.getViewTextDescription().setVisibility(View.VISIBLE);

        // The image is hidden with INVISIBLE rather than GONE, so it keeps its layout space when
        // the link is null or its section id fails Utils.isStringValid; otherwise the background
        // is the settings collection image of the linked section.
        if (getObjectData().getGbLinkNavigation().getLink() == null
                || !Utils.isStringValid(getObjectData().getGbLinkNavigation().getLink().getSectionid())) {
            cell.getViewImageBackground().setVisibility(View.INVISIBLE);
        } else {
            String sectionId = getObjectData().getGbLinkNavigation().getLink().getSectionid();
            cell.getViewImageBackground().setGBSettingsImage(Settings.getGbsettingsSectionsCollectionimage(sectionId), false);
            cell.getViewImageBackground().setVisibility(View.VISIBLE);
        }

        // The button reuses the item's own click listener, which the loader sets to open the
        // element's link. The button is removed with GONE when disabled.
        if (getObjectData().getGbLinkNavigation().isButtonEnabled()) {
            cell.getViewButton().setVisibility(View.VISIBLE);
            cell.getViewButton().setText(getObjectData().getGbLinkNavigation().getButtonTitle());
            cell.getViewButton().setOnClickListener(getObjectData().getClickListener());
        } else {
            cell.getViewButton().setVisibility(View.GONE);
        }

        // Only BIG_SLIDE sets line limits here (title 4, description 3); SMALL_SLIDE leaves the
        // cell's current limits as they are.
        if (typeView == TypeView.BIG_SLIDE) {
            cell.getViewTextTitle().setMaxLines(4);
            cell.getViewTextDescription().setMaxLines(3);
        }
    }

    @Override
    public WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters getUIParameters(String sectionId) {
        // Parameters are generated for the given section and the widget id carried by the item,
        // and the chained call returns the filled object.
        return new WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters().generateWidgetParameters(sectionId, getObjectData().getWidgetId());
    }

    @Override
    public GBWidgetListNavigation getObjectData() {
        // Assumes the base item was built as a GBWidgetListNavigation, as the loader does; a
        // different item type throws ClassCastException.
        return (GBWidgetListNavigation) super.getObjectData();
    }

    public enum TypeView {
        BIG_SLIDE, SMALL_SLIDE
    }
}
