/*
 * Works out the commerce service base URL: a fixed address by default, replaced by one read from
 * engine config settings only when the caller asks and the parent helper allows overriding.
 */
package com.obvizo.v2.commerce.core.data;

import android.webkit.URLUtil;

import com.obvizo.v2.core.data.APIUrlHelper;
import com.obvizo.v2.data.Settings;

public class CommerceAPIUrlHelper extends APIUrlHelper {

    public static String getCommerceApiBaseUrl(boolean useEngineConfigOverride)
    {
        String result = "https://commerce.service.example";

        if (useEngineConfigOverride && APIUrlHelper.shouldOverrideDefaultUrl())
        {
            String configApi = getEngineConfigApiBaseUrlCommerceApiBaseUrl();
            // A configured value that fails URL validation is ignored, so the fixed default is
            // returned.
            if (URLUtil.isValidUrl(configApi) == true)
                result = APIUrlHelper.getFormatedUrlString(configApi);
        }

        return result;
    }

    public static String getEngineConfigApiBaseUrlCommerceApiBaseUrl()
    {
        String engineConfigApiBaseUrl = Settings.getString(Settings.getEngineConfigApiBaseUrl(), "commerceApiBaseUrl", "https://commerce.service.example");
        return engineConfigApiBaseUrl;
    }
}
