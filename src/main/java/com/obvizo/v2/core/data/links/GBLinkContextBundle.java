package com.obvizo.v2.core.data.links;

import android.content.Context;

/**
 * A link being followed, with where it was followed from: the context that opens the screens, the
 * section the link was found in, and whether it came from another app.
 */
public class GBLinkContextBundle {

    private final Context mContext;
    private final String mSectionId;
    private final boolean mFromOtherApp;
    /**
     * Not final, because setGbLinkScheme may fill it in after construction when it starts null.
     */
    private GBLinkScheme mGbLinkScheme;

    /**
     * @param gbLinkScheme the link, or null until it is known
     * @param sectionId the section the link was found in
     */
    public GBLinkContextBundle(Context context, GBLinkScheme gbLinkScheme, String sectionId, boolean fromOtherApp) {
        mContext = context;
        mGbLinkScheme = gbLinkScheme;
        mSectionId = sectionId;
        mFromOtherApp = fromOtherApp;
    }

    /**
     * A link tapped in a web view of a section of the app. The link is null when the URL is not a
     * link of the app's site.
     */
    public static GBLinkContextBundle createWebviewContext(Context context, String url, String sectionId) {
        // fromOtherApp is always false here, because web view links are followed from inside the
        // app. A URL that is not a link of the app's site gives a null link.
        return new GBLinkContextBundle(context, GBLinkScheme.fromUrl(url), sectionId, false);
    }

    public Context getContext() {
        return mContext;
    }

    public GBLinkScheme getGbLinkScheme() {
        return mGbLinkScheme;
    }

    /**
     * Package-private, so only link code in this package can set or replace the link.
     */
    void setGbLinkScheme(GBLinkScheme gbLinkScheme) {
        mGbLinkScheme = gbLinkScheme;
    }

    /**
     * The section the link was found in.
     */
    public String getSectionId() {
        return mSectionId;
    }

    public boolean isFromOtherApp() {
        return mFromOtherApp;
    }
}
