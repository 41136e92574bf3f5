package com.obvizo.v2.core.common.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

/**
 * Web view client of the app's web views: links of other schemes than http(s) (mailto:, tel:...)
 * open in the app made for them, and pages only reach the JavaScript interfaces the subclass
 * names.
 */
public abstract class CustomWebViewClient extends WebViewClient {

    /**
     * Interfaces that old system web views add on their own; removed unless the subclass names them.
     */
    private static final String[] SYSTEM_JAVASCRIPT_INTERFACES = {"searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"};

    /**
     * Names of the JavaScript interfaces the loaded pages may use (added with addJavascriptInterface).
     */
    protected abstract String[] getJavascriptInterfaceNames();

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The subclass must return an array, never null: Arrays.asList(null) throws.
        List<String> allowedNames = Arrays.asList(getJavascriptInterfaceNames());
        for (String name : SYSTEM_JAVASCRIPT_INTERFACES) {
            if (!allowedNames.contains(name)) {
                // Runs on every page start, before the page's scripts can reach these interfaces.
                view.removeJavascriptInterface(name);
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Older platforms call this String overload and newer ones the request overload; both
        // route to the same check. Returning false lets the web view load the URL.
        return url != null && openOtherScheme(view, Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return request != null && openOtherScheme(view, request.getUrl());
    }

    /**
     * Clears the cookies of the browsing session (used when a page logs out).
     */
    protected void removeSessionCookies(WebView view) {
        // The null callback means nothing is told when the removal ends, and the removal is
        // asynchronous.
        CookieManager.getInstance().removeSessionCookies(null);
    }

    /**
     * http(s) links load in the web view; other schemes open through an ACTION_VIEW intent.
     */
    private static boolean openOtherScheme(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        // A URL with no scheme, or an http or https one in any letter case, stays in the web view.
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return false;
        }
        IntentUtils.doActionView(view.getContext(), uri.toString());
        return true;
    }
}
