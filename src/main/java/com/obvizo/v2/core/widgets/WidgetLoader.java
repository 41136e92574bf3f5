package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the widget items of one widget of a widgets section. The section sets the loader up with
 * {@link #initInSection} (which calls {@link #selfInit()}), then either a module fills the loader
 * (loaders that are not standalone, e.g. commerce widgets loaded in one shared request) or the
 * section asks a standalone loader to {@link #buildGBWidgetItems()} itself. Each time its items
 * change the loader calls {@link #notifyDataRefreshed()}, which tells the listener on the main
 * thread.
 */
public abstract class WidgetLoader {

    /**
     * Told when the items of a loader have changed.
     */
    public interface WidgetLoaderListener {
        void onWidgetDataRefreshed(WidgetLoader widgetLoader);
    }

    protected Context mContext;
    protected String mWidgetId;
    /**
     * Section the widget is shown in.
     */
    protected String mParentSectionWidgetId;
    /**
     * Final and filled in place by subclasses; the header goes in at index 0.
     */
    protected final List<GBWidgetItem> mWidgetItems = new ArrayList<>();
    /**
     * Number of content items the widget shows.
     */
    protected int mNbItems;
    /**
     * True when the loader gets its content by itself; loaders whose content a module fetches for
     * several widgets at once set it to false.
     */
    protected boolean mStandalone = true;
    /**
     * Whether the widget is the first of its section.
     */
    protected boolean mIsFirstWidget;
    /**
     * Whether the section's navbar lets the content show through it.
     */
    protected boolean mIsNavbarTranslucent;

    /**
     * Stays null with the no-argument constructor, and then notifyDataRefreshed does nothing.
     */
    private WidgetLoaderListener mListener;

    public WidgetLoader() {
    }

    public WidgetLoader(Context context, String widgetId, WidgetLoaderListener listener) {
        mContext = context;
        mWidgetId = widgetId;
        mListener = listener;
    }

    /**
     * Places the loader in its section, then lets it read its settings ({@link #selfInit()}).
     */
    public void initInSection(String parentSectionId, boolean isFirstWidget, boolean isNavbarTranslucent) {
        mParentSectionWidgetId = parentSectionId;
        mIsFirstWidget = isFirstWidget;
        mIsNavbarTranslucent = isNavbarTranslucent;
        // Runs last, so that selfInit can already read the section, first-widget and navbar
        // fields.
        selfInit();
    }

    /**
     * Reads what the loader needs from the widget settings before any loading. Loaders that read
     * their settings while building their items have nothing to do here.
     */
    public void selfInit() {
    }

    /**
     * Makes the widget items (or starts loading their content) and then calls
     * {@link #notifyDataRefreshed()}.
     */
    public abstract void buildGBWidgetItems();

    /**
     * Whether the widget's header draws a border on its top.
     */
    protected abstract boolean applyTopBorderToHeader();

    public boolean isStandalone() {
        return mStandalone;
    }

    /**
     * The current items, in display order.
     */
    public List<GBWidgetItem> getWidgetItems() {
        // Returns a copy, so callers can't change the loader's list; the items themselves are
        // shared.
        return new ArrayList<>(mWidgetItems);
    }

    /**
     * Puts the widget's header (its title) before its items.
     *
     * @param onlyVerticalMargins whether the header keeps the side margins off
     */
    protected void addHeaderWidgetItem(boolean onlyVerticalMargins) {
        // Index 0 puts the header before the items already built.
        mWidgetItems.add(0, new GBWidgetItem.Builder<>(mWidgetId, GBWidgetItem.TYPE_HEADER)
                .setId(mWidgetId + "_HEADER")
                .setParentWidgetSectionId(mParentSectionWidgetId)
                .setOnlyVerticalMargin(onlyVerticalMargins)
                .setShowBorderTop(applyTopBorderToHeader())
                .setShoulApplyMarginTop(true)
                .setShouldBeginUnderNavbar(false)
                .build());
    }

    /**
     * Tells the listener that the items changed, on the main thread.
     */
    protected void notifyDataRefreshed() {
        if (mListener == null) {
            return;
        }
        // On the main thread the listener is called before this method returns; from any other
        // thread it runs later, from a posted message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListener.onWidgetDataRefreshed(this);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // WidgetLoader.this is required here, because plain this would be the
                    // Runnable.
                    mListener.onWidgetDataRefreshed(WidgetLoader.this);
                }
            });
        }
    }
}
