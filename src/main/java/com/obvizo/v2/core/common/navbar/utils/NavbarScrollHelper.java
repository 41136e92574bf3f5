package com.obvizo.v2.core.common.navbar.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.ObservableWebView;

/**
 * Makes a navbar follow the scroll of the content under it: every scroll of the list, scroll view
 * or web view is passed to {@link CommonNavbar#notifyScrollChanged(int, int, int)}.
 * Built with {@link Builder}; {@link Builder#build()} starts the following.
 */
public class NavbarScrollHelper {

    private final CommonNavbar mNavbar;

    private NavbarScrollHelper(Builder builder) {
        mNavbar = builder.mNavbar;
        // The threshold is set on the navbar itself, so a later helper on the same navbar replaces
        // it.
        mNavbar.setAnimThreshold(builder.mAnimThreshold);

        if (builder.mRecycler != null) {
            builder.mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The listener only gets the delta, so the old offset is rebuilt from it. For
                    // example, an offset of 300 after dy = 40 gives an old offset of 260.
                    int scrollY = recyclerView.computeVerticalScrollOffset();
                    mNavbar.notifyScrollChanged(scrollY, scrollY - dy, recyclerView.computeHorizontalScrollOffset());
                }
            });
        }
        // Each source that was set is followed; setting several makes the navbar get events from
        // all of them.
        if (builder.mScrollView != null) {
            followView(builder.mScrollView);
        }
        if (builder.mWebview != null) {
            followView(builder.mWebview);
        }
    }

    private void followView(View view) {
        // A view holds one scroll change listener, so this replaces any listener set on it before.
        view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                mNavbar.notifyScrollChanged(scrollY, oldScrollY, scrollX);
            }
        });
    }

    public static class Builder {

        private final CommonNavbar mNavbar;
        private int mAnimThreshold = 0;
        private RecyclerView mRecycler;
        private ObservableScrollView mScrollView;
        private ObservableWebView mWebview;

        public Builder(CommonNavbar navbar) {
            mNavbar = navbar;
        }

        /**
         * Distance in pixels the content scrolls before the navbar reacts; 0 makes it react to the
         * first pixel.
         */
        public Builder setAnimThreshold(int animThreshold) {
            mAnimThreshold = animThreshold;
            return this;
        }

        public Builder setRecycler(RecyclerView recycler) {
            mRecycler = recycler;
            return this;
        }

        public Builder setScrollView(ObservableScrollView scrollView) {
            mScrollView = scrollView;
            return this;
        }

        public Builder setWebview(ObservableWebView webview) {
            mWebview = webview;
            return this;
        }

        public NavbarScrollHelper build() {
            return new NavbarScrollHelper(this);
        }
    }
}
