/*
 * Abstract base for catalog widgets that show product variants from a commerce source. selfInit
 * reads the widget settings to fix the item count, the source and whether the widget loads
 * standalone; it must run before buildGBWidgetItems, which reads mCommerceSource.
 * buildGBWidgetItems sends one request with this object as listener, and onRequestResponse moves
 * the result to the main thread and hands the list to the subclass's
 * createGBWidgetItemsFromDataList. notifyDataRefreshed adds a header item when settings ask for
 * one.
 */
package com.obvizo.v2.commerce.core.widgets.catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.List;

public abstract class WidgetLoaderContentCommerce extends WidgetLoader implements CommerceAPIManagerListener<GBVariant> {

    protected GBCommerceSource mCommerceSource;
    /**
     * Passed to addHeaderWidgetItem when the header is added.
     */
    protected boolean mHeaderOnlyVerticalMargins = false;

    public WidgetLoaderContentCommerce() {
    }

    public WidgetLoaderContentCommerce(Context context, String widgetId, WidgetLoaderListener widgetLoaderListener) {
        super(context, widgetId, widgetLoaderListener);
    }

    /**
     * For templates 4, 11 and 23 this is true when the navbar is translucent, or when the header
     * is off, the navbar effect setting is 1 and position > 0 (&& binds before ||). Other
     * templates are true only for the first widget at position 0 with no header. For example,
     * template 4, opaque navbar, header off, effect 1, position 0 gives false.
     */
    protected boolean isUnderNavbarEnabled(int position) {
        boolean headerEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        int templateType = WidgetsSettings.getGbsettingsWidgetsTemplate(mWidgetId);
        return (templateType == 4
                || templateType == 11
                || templateType == 23)
                ? mIsNavbarTranslucent || !headerEnabled && NavbarSettings.getGbsettingsSectionsNavbarEffect(mParentSectionWidgetId) == 1 && position > 0
                : mIsFirstWidget && position == 0 && !headerEnabled;
    }

    @Override
    public void onRequestResponse(final CommerceAPIResponse<GBVariant> response) {
        // Posting to the main looper makes the subclass build its items on the UI thread, whatever
        // thread delivered the response.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                createGBWidgetItemsFromDataList(response.getListDataResponse());
            }
        });
    }

    @Override
    public void buildGBWidgetItems() {
        // The loader is requested only while the widget has no items yet.
        WidgetsRequestCommerceManager.getInstance().retrieveContentDataFromUrl(mCommerceSource.getRequestStringWithBaseUrl(CatalogAPIManager.getCollectionURL()), this, mParentSectionWidgetId, mWidgetItems.isEmpty());
    }

    public abstract void createGBWidgetItemsFromDataList(List<GBVariant> products);

    public GBCommerceSource getCommerceSource() {
        return mCommerceSource;
    }

    public String getWidgetId() {
        return mWidgetId;
    }

    @Override
    protected void notifyDataRefreshed() {
        // A header is added only when it is enabled and there are items, and this happens before
        // the parent notifies.
        if (WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId) && !mWidgetItems.isEmpty()) {
            addHeaderWidgetItem(mHeaderOnlyVerticalMargins);
        }
        super.notifyDataRefreshed();
    }

    @Override
    public void selfInit() {
        // Template 8 sizes by lines instead of items: 3 lines give mNbItems = 6.
        if (WidgetsSettings.getGbsettingsWidgetsTemplate(mWidgetId) == 8) {
            mNbItems = WidgetsSettings.getGbsettingsWidgetsNblines(mWidgetId) * 2;
        } else {
            mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId);
        }
        mCommerceSource = WidgetsSettings.getGbsettingsWidgetsCommercesource(mWidgetId);
        // An explicit per-page value in the source wins; only a missing one is filled from
        // mNbItems.
        if (!mCommerceSource.hasPerpageValue()) {
            mCommerceSource.setPerpageValue(mNbItems);
        }
        // Widgets that opt out of aggregation or use geolocation are marked standalone.
        mStandalone = WidgetsSettings.getGbsettingsWidgetsNotaggregate(mWidgetId) || mCommerceSource.useGeoloc();
    }
}
