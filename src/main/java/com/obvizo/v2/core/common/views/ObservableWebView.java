package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view of the app's HTML screens (descriptions, policies, payment pages); its scroll can be
 * followed through the standard View.setOnScrollChangeListener.
 */
public class ObservableWebView extends WebView {

    /**
     * No added behaviour; View.setOnScrollChangeListener, which follows the scroll, needs API 23.
     */
    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
