/*
 * A lazily created singleton that passes widget product requests to CatalogAPIManager, either as
 * one request per URL or as one aggregate request mapping each widget id to its items URL. It
 * keeps no state except the instance.
 */
package com.obvizo.v2.commerce.core.widgets.catalog;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.core.common.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetsRequestCommerceManager {

    private static WidgetsRequestCommerceManager sInstance;

    private WidgetsRequestCommerceManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static WidgetsRequestCommerceManager getInstance() {
        if (sInstance == null)
            sInstance = new WidgetsRequestCommerceManager();

        return sInstance;
    }

    public void retrieveContentDataFromUrl(String url, CommerceAPIManagerListener apiManagerListener, String sectionId, boolean needLoader) {
        CatalogAPIManager.getProducts(url, apiManagerListener, sectionId, needLoader, false, true);
    }

    public void retrieveAggregatedContentDataCommerce(List<WidgetLoaderContentCommerce> widgetContentCommerceList, ProductsAggregatListener productsAggregatListener, boolean needLoader) {
        // An empty list returns before any request is made, so the listener is never called.
        if (widgetContentCommerceList.isEmpty())
            return;
        CatalogAPIManager.getAggregateProducts(productsAggregatListener, getMapParamsForAggregateRequestCommerce(widgetContentCommerceList), needLoader, true, true);
    }

    /**
     * Builds the aggregate parameters from each widget's source with the "/items/" path. URLs
     * rejected by Utils.isStringValid are left out, and when widget ids repeat the later widget's
     * URL replaces the earlier one.
     */
    private Map<String, String> getMapParamsForAggregateRequestCommerce(List<WidgetLoaderContentCommerce> widgetContentCommerceList) {
        Map<String, String> mapParams = new HashMap<>();
        for (WidgetLoaderContentCommerce widget : widgetContentCommerceList) {
            String url = widget.getCommerceSource().getRequestStringWithBaseUrl("/items/");
            if (Utils.isStringValid(url))
                mapParams.put(widget.getWidgetId(), url);
        }
        return mapParams;
    }
}
