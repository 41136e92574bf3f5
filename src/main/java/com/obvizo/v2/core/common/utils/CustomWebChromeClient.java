package com.obvizo.v2.core.common.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web views: the page's console messages go to the app log.
 */
public class CustomWebChromeClient extends WebChromeClient {
    private static final String TAG = "WebConsole";

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        GBLog.d(TAG, consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled, so the web view does not log it again
        // itself.
        return true;
    }
}
