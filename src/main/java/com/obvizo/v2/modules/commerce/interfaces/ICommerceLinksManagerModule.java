package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;

import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.models.GBLinkNavigation;

/**
 * Opens the commerce screens that links point to.
 */
public interface ICommerceLinksManagerModule {

    /**
     * Opens the screen of a navigation link to a commerce section.
     */
    void processLinkNavigation(Context context, GBLinkNavigation linkNavigation);

    /**
     * Opens the commerce section named by the link of the bundle.
     */
    void processSectionByTypeLink(GBLinkContextBundle linkContextBundle);

    /**
     * Opens the detail of the product with this slug, on the given variant when there is one.
     */
    void processProductDetails(String slug, String variantId, GBLinkContextBundle linkContextBundle);

    /**
     * Opens the item (product, order, profile screen) whose id the link of the bundle carries.
     */
    void processItemByIdLink(GBLinkContextBundle linkContextBundle);
}
