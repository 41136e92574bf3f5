/*
 * Bundles a renew-cache flag, a list of variants and a URL into one value; all three are set once
 * in the constructor and are only read through getters afterwards.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.List;

public class CommerceCatalogCacheResponse {

    private boolean shouldRenewCache;
    private List<GBVariant> listVariants;
    private String url;

    public CommerceCatalogCacheResponse(boolean shouldRenewCache, List<GBVariant> listVariants, String url) {

        this.shouldRenewCache = shouldRenewCache;
        this.listVariants = listVariants;
        this.url = url;
    }

    public boolean isShouldRenewCache() {
        return shouldRenewCache;
    }

    public List<GBVariant> getListVariants() {
        return listVariants;
    }

    public String getUrl() {
        return url;
    }
}
