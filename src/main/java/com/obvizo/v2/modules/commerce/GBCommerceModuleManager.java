/*
 * Gives the app one lazily created, process-wide manager for the commerce module, typed to
 * ICommerceModuleInterface; it only supplies the bridge class name and module name through the
 * base manager's overridden hooks.
 */
package com.obvizo.v2.modules.commerce;

import com.obvizo.v2.modules.AbsBaseModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * Gives access to the commerce module through its bridge.
 */
public class GBCommerceModuleManager extends AbsBaseModuleManager<ICommerceModuleInterface> {

    private static GBCommerceModuleManager instance;

    /**
     * Synchronized so that two threads calling it first at the same time cannot each create their
     * own instance.
     */
    public static synchronized GBCommerceModuleManager getInstance() {
        if (instance == null) {
            instance = new GBCommerceModuleManager();
        }
        return instance;
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.commerce.module.GBCommerceModuleBridge";
    }

    @Override
    protected String getModuleName() {
        return "GBCommerceModule";
    }
}
