/*
 * Builds commerce widget loaders and their display indicators from numeric codes, and batches
 * product loading for commerce content widgets. createWidgetLoader reads a menu's widget type and
 * template from WidgetsSettings and passes them to one of several per-type builders, while
 * getWidgetIndicator picks an indicator from an item's widget item type. startLoadWidgets gathers
 * the non-standalone commerce content loaders into one aggregated request to
 * WidgetsRequestCommerceManager, with this object as the listener, and itemsRetrieved then routes
 * each product list back to its loader by key. The loader map stored by startLoadWidgets is the
 * state those two calls share, so startLoadWidgets must run before any results can be delivered.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.content.Context;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetsRequestCommerceManager;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogButtonIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogCardIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogGridBannerIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogGridIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogSlideshowIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetEmptyIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogCard;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogGrid;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogGridBanner;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogSlideshow;
import com.obvizo.v2.commerce.core.widgets.navigation.indicators.GBWidgetCommerceBannerNavigationSlideshowIndicator;
import com.obvizo.v2.commerce.core.widgets.navigation.loaders.WidgetLoaderCommerceBannerNavigationBigSlideshow;
import com.obvizo.v2.commerce.core.widgets.promo.indicator.GBWidgetPromoBannerIndicator;
import com.obvizo.v2.commerce.core.widgets.promo.loader.WidgetLoaderPromo;
import com.obvizo.v2.commerce.core.widgets.search.GBWidgetCommerceSearchClassicIndicator;
import com.obvizo.v2.commerce.core.widgets.search.GBWidgetLoaderCommerceSearchClassic;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.legal.GBWidgetLegalIndicator;
import com.obvizo.v2.core.widgets.legal.WidgetLoaderLegal;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceWidgetsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the module ICommerceWidgetsModule.
 */
public class GBCommerceWidgetsModule implements ICommerceWidgetsModule, ProductsAggregatListener, IWidgetsFactoryModule {

    /**
     * Reused list of the loaders sent in the aggregated request. It is cleared and refilled on
     * every startLoadWidgets call, so it only reflects the latest call.
     */
    private List<WidgetLoaderContentCommerce> mAggregatedWidgetLoadersCommerce = new ArrayList<WidgetLoaderContentCommerce>();
    /**
     * Loader map from the latest startLoadWidgets call, keyed the same way as the product map in a
     * retrieved result. It is null until the first call, and while it is null itemsRetrieved does
     * nothing.
     */
    private Map<String, WidgetLoader> mWidgetLoaders;

    @Override
    public void startLoadWidgets(String sectionId, boolean isRefresh, boolean checkDistantVersion, Map<String, WidgetLoader> widgetloaders) {
        // Clearing first keeps loaders from an earlier section out of this request.
        mAggregatedWidgetLoadersCommerce.clear();
        mWidgetLoaders = widgetloaders;
        if (mAggregatedWidgetLoadersCommerce.isEmpty()) {
            for (WidgetLoader widgetLoader : widgetloaders.values()) {
                // Only commerce content loaders that are not standalone join the aggregated
                // request, and every other loader in the map is left out of it.
                if (widgetLoader instanceof WidgetLoaderContentCommerce && !widgetLoader.isStandalone()) {
                    mAggregatedWidgetLoadersCommerce.add((WidgetLoaderContentCommerce) widgetLoader);
                }
            }
        }
        // This object is passed as the ProductsAggregatListener, so the outcome comes back through
        // itemsRetrieved or itemsNotRetrieved.
        WidgetsRequestCommerceManager.getInstance().retrieveAggregatedContentDataCommerce(mAggregatedWidgetLoadersCommerce, this,
                checkDistantVersion);
    }

    @Override
    public void itemsRetrieved(CatalogAPIManager.ProductsAggregatedContainer productsAggregatedContainer) {
        Map<String, List<GBVariant>> productsByIdMap = productsAggregatedContainer.productsByIdMap;
        // Nothing is dispatched when the result has no products or when no loader map has been
        // stored yet.
        if (productsByIdMap != null && !productsByIdMap.isEmpty() && mWidgetLoaders != null) {
            Set<String> keys = productsByIdMap.keySet();
            for (String key : keys) {
                // Each result key is looked up in the stored loader map, so it must match that
                // loader's key there. Keys with no loader, or whose loader is not a commerce
                // content loader, are skipped.
                WidgetLoader loader = mWidgetLoaders.get(key);
                if (loader != null && loader instanceof WidgetLoaderContentCommerce) {
                    List<GBVariant> products = productsByIdMap.get(key);
                    // A loader whose list is null or empty gets no call and builds no widget items
                    // from this result. For example, a result mapping key A to two variants and
                    // key B to an empty list calls createGBWidgetItemsFromDataList only on A's
                    // loader.
                    if (products != null && !products.isEmpty()) {
                        ((WidgetLoaderContentCommerce) loader).createGBWidgetItemsFromDataList(products);
                    }
                }
            }
        }
    }

    @Override
    public void itemsNotRetrieved() {
    }

    // ==============================================================================
    // WIDGETS IMPLEMENTATION
    // ==============================================================================

    @Override
    public WidgetBaseIndicator getWidgetIndicator(GBWidgetItem gbwiItem) {
        // Stays null for a null item or for any item type code the switch does not list, so
        // callers get null for widgets this module does not handle.
        WidgetBaseIndicator moi = null;
        if (gbwiItem != null) {
            // Widget item type codes
            switch (gbwiItem.getWidgetItemType()) {

                case 77:
                    moi = new GBWidgetLegalIndicator(gbwiItem);
                    break;

                case 79:
                    moi = new GBWidgetCatalogButtonIndicator(gbwiItem);
                    break;

                case 78:
                    moi = new GBWidgetCatalogCardIndicator(gbwiItem);
                    break;

                case 80:
                    moi = new GBWidgetCatalogGridIndicator(gbwiItem);
                    break;

                case 84:
                    moi = new GBWidgetCatalogGridBannerIndicator(gbwiItem);
                    break;

                case 85:
                    moi = new GBWidgetCatalogSlideshowIndicator(gbwiItem);
                    break;


                // These three codes all build a GBWidgetEmptyIndicator and differ only in the
                // TypeView passed in.
                case 83:
                    moi = new GBWidgetEmptyIndicator(gbwiItem, GBWidgetEmptyIndicator.TypeView.EMPTY);
                    break;
                case 82:
                    moi = new GBWidgetEmptyIndicator(gbwiItem, GBWidgetEmptyIndicator.TypeView.SEPARATOR_TOP);
                    break;
                case 81:
                    moi = new GBWidgetEmptyIndicator(gbwiItem, GBWidgetEmptyIndicator.TypeView.SEPARATOR_BOTTOM);
                    break;

                case 86:
                    moi = new GBWidgetCommerceSearchClassicIndicator(gbwiItem);
                    break;

                case 88:
                    moi = new GBWidgetPromoBannerIndicator(gbwiItem);
                    break;

                case 94:
                    moi = new GBWidgetCommerceBannerNavigationSlideshowIndicator(gbwiItem,
                            GBWidgetCommerceBannerNavigationSlideshowIndicator.TypeView.BIG_SLIDE);
                    break;
                default:
                    break;
            }
        }
        return moi;
    }

    @Override
    public WidgetLoader createWidgetLoader(Context context, String menuId, WidgetLoader.WidgetLoaderListener listener) {
        WidgetLoader wLoader = null;
        // Both codes come from the settings stored for menuId. The type picks a builder below, and
        // the template is passed on so that builder can choose the concrete loader.
        int wlType = WidgetsSettings.getGbsettingsWidgetsType(menuId);
        int templateCode = WidgetsSettings.getGbsettingsWidgetsTemplate(menuId);
        // Widget type codes
        switch (wlType) {
            case 12:
                wLoader = createLegalWidget(context, menuId, listener);
                break;
            case 13:
                wLoader = createCommerceSearchWidget(context, menuId, listener, templateCode);
                break;
            case 14:
                wLoader = createCatalogWidget(context, menuId, listener, templateCode);
                break;
            case 15:
                wLoader = createCommercePromoWIdget(context, menuId, listener, templateCode);
                break;
            case 16:
                wLoader = createCommerceNavigationWidget(context, menuId, listener, templateCode);
                break;
            // An unlisted type returns null. A listed type can also return null when its builder
            // does not recognize the template: type 14 with template 8 yields a
            // WidgetLoaderCatalogGrid, but type 14 with template 5 yields null.
            default:
                break;
        }
        return wLoader;
    }

    private static WidgetLoader createCommercePromoWIdget(Context context, String menuId, WidgetLoader.WidgetLoaderListener listener, int templateCode) {
        WidgetLoader wLoader = null;
        // Only template 2 builds a promo loader, and any other template returns null.
        switch (templateCode) {
            case 2:
                wLoader = new WidgetLoaderPromo(context, menuId, listener);
                break;
        }
        return wLoader;
    }

    private WidgetLoader createCommerceSearchWidget(Context context, String menuId, WidgetLoader.WidgetLoaderListener listener, int template) {
        WidgetLoader wLoader = null;
        // Every template uses the classic search loader
        switch (template) {
            // Template 2 and every other value reach the same classic search loader, so this
            // builder never returns null.
            case 2:
            default:
                wLoader = new GBWidgetLoaderCommerceSearchClassic(context, menuId, listener);
                break;
        }
        return wLoader;
    }

    private WidgetLoader createCatalogWidget(Context context, String menuId, WidgetLoader.WidgetLoaderListener listener, int templateCode) {
        WidgetLoader wLoader = null;
        // Four templates map to the card, grid, slideshow and grid-banner catalog loaders, and any
        // other template returns null.
        switch (templateCode) {
            case 4:
                wLoader = new WidgetLoaderCatalogCard(context, menuId, listener);
                break;
            case 8:
                wLoader = new WidgetLoaderCatalogGrid(context, menuId, listener);
                break;
            case 11:
                wLoader = new WidgetLoaderCatalogSlideshow(context, menuId, listener);
                break;
            case 23:
                wLoader = new WidgetLoaderCatalogGridBanner(context, menuId, listener);
                break;
        }
        return wLoader;
    }

    private WidgetLoader createCommerceNavigationWidget(Context context, String menuId, WidgetLoader.WidgetLoaderListener listener, int templateCode) {
        WidgetLoader wLoader = null;
        // Only template 15 builds the big slideshow navigation loader, and other templates return
        // null.
        switch (templateCode) {
            case 15:
                wLoader = new WidgetLoaderCommerceBannerNavigationBigSlideshow(context, menuId, listener);
                break;
        }
        return wLoader;
    }

    private WidgetLoader createLegalWidget(Context context, String menuId, WidgetLoader.WidgetLoaderListener listener) {
        // The legal widget has no template choice, so no template code is passed here.
        return new WidgetLoaderLegal(context, menuId, listener);
    }

}
