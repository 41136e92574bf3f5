package com.obvizo.v2.core.widgets.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetItemsAdapter;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetUtils;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Widgets home: the widgets of the section, top to bottom, in a two-column list (a widget item
 * takes its span width of a row). Each widget has a loader, from the commerce module or the core;
 * the commerce module loads the commerce widgets that share one request, the other loaders build
 * their items themselves. The list is rebuilt from all loaders whenever one of them has new items.
 */
public class WidgetsSectionFragment extends SimpleNavbarFragment implements WidgetLoader.WidgetLoaderListener {

    private static final String TAG = WidgetsSectionFragment.class.getSimpleName();

    /**
     * Columns of a row; half-width widget items share a row.
     */
    private static final int COLUMNS_COUNT = 2;

    /**
     * The loaders of the section's widgets, by widget id, in display order.
     */
    private final Map<String, WidgetLoader> mWidgetLoaders = new LinkedHashMap<>();

    private GBRecyclerView mRecyclerView;
    private WidgetItemsAdapter mAdapter;

    public static WidgetsSectionFragment newInstance(String sectionId) {
        WidgetsSectionFragment fragment = new WidgetsSectionFragment();
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mRecyclerView = new GBRecyclerView(inflater.getContext());
        // Lets items draw in the top padding. The list can then scroll behind the navbar while its
        // first item still starts below it.
        mRecyclerView.setClipToPadding(false);
        getContentView().addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAdapter = new WidgetItemsAdapter(inflater.getContext(), new GBBaseAdapterConfigs.Builder().build(), mSectionId,
                GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT, COLUMNS_COUNT);
        mRecyclerView.setGBAdapter(mAdapter);
        attachNavbarToScroll(mRecyclerView);

        // Loaders are made only once the adapter exists. Standalone loaders build their items
        // right away in startLoadWidgets, and onWidgetDataRefreshed drops every update while
        // mAdapter is null.
        createWidgetLoaders(inflater.getContext());
        startLoadWidgets(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are nulled together, so the mAdapter check in onWidgetDataRefreshed also covers
        // mRecyclerView when a loader reports after the view is gone.
        mRecyclerView = null;
        mAdapter = null;
    }

    private void createWidgetLoaders(Context context) {
        // Starts from no loaders each time the view is made, so loaders of an earlier view are
        // dropped.
        mWidgetLoaders.clear();
        // Translucent only when the navbar is not collapsed and the section's navbar effect
        // setting equals 1.
        boolean navbarTranslucent = !isNavbarCollapsed() && NavbarSettings.getGbsettingsSectionsNavbarEffect(mSectionId) == 1;
        for (String widgetId : WidgetsSettings.getGbsettingsSectionsWidgets(mSectionId)) {
            WidgetLoader loader = WidgetUtils.createWidgetLoader(context, widgetId, this);
            // Widget ids without a loader are logged and skipped; they take no place in the list.
            if (loader == null) {
                GBLog.w(TAG, "No loader for widget " + widgetId);
                continue;
            }
            // The first loader actually created is the one marked first; skipped ids do not count.
            loader.initInSection(mSectionId, mWidgetLoaders.isEmpty(), navbarTranslucent);
            // A repeated widget id keeps a single entry, at its first position, holding the later
            // loader.
            mWidgetLoaders.put(widgetId, loader);
        }
    }

    /**
     * The commerce module loads its shared-request widgets; every standalone loader builds its
     * own items.
     */
    private void startLoadWidgets(boolean isRefresh) {
        ICommerceModuleInterface commerceModule = WidgetUtils.getCommerceModule();
        // Without the commerce module, only standalone loaders produce items.
        if (commerceModule != null) {
            commerceModule.getCommerceWidgetsModule().startLoadWidgets(mSectionId, isRefresh, false, mWidgetLoaders);
        }
        for (WidgetLoader loader : mWidgetLoaders.values()) {
            // Loaders that are not standalone get their items through the commerce module call
            // above.
            if (loader.isStandalone()) {
                loader.buildGBWidgetItems();
            }
        }
    }

    @Override
    public void onWidgetDataRefreshed(WidgetLoader widgetLoader) {
        if (mAdapter == null) {
            return;
        }
        // The whole list is rebuilt from every loader in display order, whichever loader reported.
        // Loaders that have no items yet add nothing.
        List<GBWidgetItem> items = new ArrayList<>();
        for (WidgetLoader loader : mWidgetLoaders.values()) {
            items.addAll(loader.getWidgetItems());
        }
        // The list starts below the navbar, unless its first item is drawn behind it.
        boolean firstUnderNavbar = !items.isEmpty() && items.get(0).shouldBeginUnderNavbar();
        mRecyclerView.setPadding(0, firstUnderNavbar ? 0 : mNavbar.getNavBarHeight(), 0, 0);
        mAdapter.addListData(items, true);
    }
}
