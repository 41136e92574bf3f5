package com.obvizo.v2.modules.commerce.interfaces;

import android.app.Activity;

import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.IFragmentFactoryModule;
import com.obvizo.v2.modules.IWidgetsFactoryModule;

/**
 * Interface of the commerce module bridge: the app reaches the commerce module only through it.
 */
public interface ICommerceModuleInterface {

    /**
     * Starts the module: data repository and catalog preload.
     */
    void initCommerceModule();

    /**
     * Prepares the bag reminder popup over the given activity.
     */
    void initBagReminder(Activity context);

    /**
     * The shop infos, or null while they are not loaded.
     */
    GBCommerceBaseInfos getCommerceBaseInfos();

    /**
     * Bag state the app reads: the live variant list and the item count.
     */
    ICommerceBagModule getBagModule();

    ICommerceWidgetsModule getCommerceWidgetsModule();

    /**
     * Called when the user logs in or out.
     */
    void onUserStateChanged();

    /**
     * Drops every session data of the module.
     */
    void resetCommerceModule();

    /**
     * Separate from resetCommerceModule(), which drops every session data.
     */
    void clearCache();

    ICommerceUtils getCommerceUtils();

    /**
     * Turns a profile link scheme into the scheme of the profile screen it names.
     */
    GBLinkScheme generateCommerceProfileDetailsScheme(GBLinkScheme scheme, String postDetailsRessource);

    /**
     * Loads the payment services the shop accepts.
     */
    void loadPaymentServices();

    /**
     * Called when the network connection is lost or back.
     */
    void onNetworkConnectivityChanged(boolean isConnected);

    /**
     * Its buildFragment may return null for a module type that commerce does not build.
     */
    IFragmentFactoryModule getFragmentFactory();

    ICommerceUserLoginV2 getCommerceUserLoginV2();

    /**
     * Used to open the commerce screens that links point to.
     */
    ICommerceLinksManagerModule getCommerceLinksManager();

    /**
     * Its loaders and indicators are null for widgets that are not commerce ones.
     */
    IWidgetsFactoryModule getWidgetsFactoryModule();

    /**
     * A new user manager working with the commerce user account API.
     */
    GBApiUserManager generateAPIUserManager();

    ICommerceFormFactory getCommerceFormFactory();

    ICommerceUserModule getCommerceUserModule();
}
