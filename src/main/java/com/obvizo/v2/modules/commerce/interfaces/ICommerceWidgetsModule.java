package com.obvizo.v2.modules.commerce.interfaces;

import com.obvizo.v2.core.widgets.WidgetLoader;

import java.util.Map;

/**
 * Loads the content of the commerce widgets of a widgets section.
 */
public interface ICommerceWidgetsModule {

    /**
     * Fetches, in one request, the content of every commerce loader of widgetloaders that is not
     * standalone; each loader then builds its widget items from its part of the response.
     *
     * @param widgetloaders the section's loaders, keyed by widget id
     */
    void startLoadWidgets(String sectionId, boolean isRefresh, boolean checkDistantVersion, Map<String, WidgetLoader> widgetloaders);
}
