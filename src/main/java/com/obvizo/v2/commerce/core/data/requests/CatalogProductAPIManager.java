/*
 * Builds item and variant detail URLs for the commerce API, including a variant lookup by selected
 * dropdown options, and fetches a single variant on GBThreadPoolExecutor.
 * CatalogVariantDetailsRunnable downloads the URL, parses it into a CommerceAPIResponse of
 * GBVariant through the local handleAPIResponse helper, and calls the listener directly on the
 * thread running run().
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.net.URLEncoder;
import java.util.List;

public class CatalogProductAPIManager {
    private static final String TAG = CatalogProductAPIManager.class.getSimpleName();

    /**
     * With a valid variantId the URL is items/<productId>/variant/<variantId>/; otherwise it falls
     * back to the plain product URL.
     */
    public static String getVariantDetailsURL(String productId, String variantId) {
        if (Utils.isStringValid(variantId)) {
            return CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + String.format("/commerceapi/v1.3/front/%s/items/", Settings.getWebzineid()) + String.format("%s/variant/%s/", productId, variantId);
        }

        return getProductDetailsURL(productId);
    }

    public static String getProductDetailsURL(String productId) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + String.format("/commerceapi/v1.3/front/%s/items/%s/", Settings.getWebzineid(), productId);
    }

    /**
     * For given product ID, returns url based on dropdown values.
     * @param productId product identifier
     * @param dropdownOptionDisplays list of <code>DropdownOptionDisplay</code> representing selected options
     * @return variant details api url
     */
    public static String getVariantDetailsByOptionSelectionURL(String productId, List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> dropdownOptionDisplays) {
        // Example: options [(id "3", value "Red Blue"), (id "5", value "M")] give
        // "items/p/?option=3:Red+Blue&option=5:M", since URLEncoder turns spaces into "+".
        final String productDetailsUrl = CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + String.format("/commerceapi/v1.3/front/%s/items/%s/", Settings.getWebzineid(), productId);
        StringBuilder newBaseQuery = new StringBuilder(productDetailsUrl);

        try {
            for (int index = 0; index < dropdownOptionDisplays.size(); index++) {
                CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay = dropdownOptionDisplays.get(index);
                newBaseQuery.append(index == 0 ? "?" : "&");
                newBaseQuery.append("option=");
                newBaseQuery.append(dropdownOptionDisplay.getId());
                newBaseQuery.append(":");
                newBaseQuery.append(URLEncoder.encode(dropdownOptionDisplay.getSelectedValue(), "UTF-8"));
            }
        }
        catch (Exception e){
            // On any exception the URL built so far is returned, e.g. a null list yields just the
            // product URL with no query.
            GBLog.e(TAG,e.getMessage(),e);
        }
        return newBaseQuery.toString();
    }

    public static void getVariantDetails(String itemUrl, CommerceAPIManagerListener callback) {
        GBThreadPoolExecutor.instance().execute(new CatalogVariantDetailsRunnable(itemUrl, callback));
    }

    /**
     * Wraps the instance form of handleAPIResponse so the same response object can be returned to
     * the caller after it is filled.
     */
    private static CommerceAPIResponse handleAPIResponse(HttpResult result, Class cls, boolean inList, CommerceAPIResponse response) {
        response.handleAPIResponse(result, cls, inList);
        return response;
    }

    /**
     * Fetches one variant and passes the parsed response, success or failure, to the listener
     * without caching.
     */
    private static class CatalogVariantDetailsRunnable extends DownloadRunnable {
        private CommerceAPIManagerListener mListener;

        public CatalogVariantDetailsRunnable(String url, CommerceAPIManagerListener listener) {
            super(0, url);
            this.mListener = listener;
        }

        @Override
        public void run() {
            HttpResult result = GBNetworkManager.instance().get(mUrl, null);
            CommerceAPIResponse response = new CommerceAPIResponse<GBVariant>();
            handleAPIResponse(result, GBVariant.class, false, response);
            mListener.onRequestResponse(response);
        }
    }
}
