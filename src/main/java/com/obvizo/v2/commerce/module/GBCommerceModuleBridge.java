/*
 * Acts as the commerce module's single entry point for the rest of the app. The constructor
 * creates one instance of each module implementation, and the getters hand back those same
 * instances for the bridge's lifetime. Lifecycle hooks such as init, reset, user-state and
 * connectivity changes delegate to shared singletons such as CommerceRepository,
 * CommerceCacheManager and the bag-reminder and form-validator instances. The single widgets
 * module serves as both the commerce widgets module and the widgets factory.
 */
package com.obvizo.v2.commerce.module;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.common.bagreminder.BagReminderManager;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.services.CommerceOnConnectionService;
import com.obvizo.v2.commerce.core.services.CommercePreloadService;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.module.implementations.GBCommerceBagModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceFormFactory;
import com.obvizo.v2.commerce.module.implementations.GBCommerceFragmentFactoryModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceLinksManager;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUserLoginV2;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUserModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUtilsImplementation;
import com.obvizo.v2.commerce.module.implementations.GBCommerceWidgetsModule;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.IFragmentFactoryModule;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceFormFactory;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserLoginV2;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUtils;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceWidgetsModule;

/**
 * Bridge class used to fetch GBCommerce module classes implementations
 * It also provides an interface to perform actions on the app that is shared between all modules
 */
public class GBCommerceModuleBridge implements ICommerceModuleInterface {

    private static final String TAG = "GBCommerceModuleBridge";

    //To certify a specific implementation of an interface
    private final ICommerceBagModule bagModule;
    /**
     * Held as the concrete class so that one object can be returned both as ICommerceWidgetsModule
     * and as IWidgetsFactoryModule.
     */
    private final GBCommerceWidgetsModule widgetsModule;
    private final ICommerceUtils commerceUtils;
    private final IFragmentFactoryModule fragmentFactory;
    private final ICommerceUserLoginV2 commerceUserLoginV2;
    private final ICommerceLinksManagerModule commerceLinksManagerModule;
    private final ICommerceFormFactory commerceFormFactory;
    private final ICommerceUserModule commerceUserModule;

    public GBCommerceModuleBridge() {
        this.bagModule = new GBCommerceBagModule();
        this.widgetsModule = new GBCommerceWidgetsModule();
        this.commerceUtils = new GBCommerceUtilsImplementation();
        this.fragmentFactory = new GBCommerceFragmentFactoryModule();
        this.commerceUserLoginV2 = new GBCommerceUserLoginV2();
        this.commerceLinksManagerModule = new GBCommerceLinksManager();
        this.commerceFormFactory = new GBCommerceFormFactory();
        this.commerceUserModule = new GBCommerceUserModule();
    }

    @Override
    public void initCommerceModule() {
        // The result is unused; the call obtains the repository instance before the preload
        // service is started.
        CommerceRepository.getInstance();
        CommercePreloadService.startService();
    }

    @Override
    public void initBagReminder(Activity context) {
        BagReminderManager.INSTANCE.initializeReminder(context);
    }

    @Override
    public GBCommerceBaseInfos getCommerceBaseInfos() {
        // Returns whatever the repository's live data currently holds, which can be null if the
        // infos have not been loaded.
        return CommerceRepository.getInstance().getCommerceInfos().getValue();
    }

    /**
     * Runs asynchronously and delivers through postValue, so the listener may run off the main
     * thread. A null response or a failed request posts null, so observers must handle a null
     * value.
     */
    public void loadCommerceInfos(String commerceId, final MutableLiveData<GBCommerceBaseInfos> commerceInfosLive) {
        CatalogAPIManager.getCommerceInfos(commerceId, new CommerceAPIManagerListener<GBCommerceBaseInfos>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBCommerceBaseInfos> response) {
                if (response != null && response.isSuccess()) {
                    commerceInfosLive.postValue(response.getDataResponse());
                } else {
                    commerceInfosLive.postValue(null);
                }
            }
        });
    }

    @Override
    public ICommerceBagModule getBagModule() {
        return bagModule;
    }

    @Override
    public ICommerceWidgetsModule getCommerceWidgetsModule() {
        return this.widgetsModule;
    }

    @Override
    public void onUserStateChanged() {
        //Fetch the bag if present and no pending order
        if(CommerceRepository.getInstance().getBagRepository() != null && !CommerceRepository.getInstance().getBagRepository().hasPendingOrder()) {
            CommerceRepository.getInstance().loadCommerceBag();
        }
    }

    @Override
    public void resetCommerceModule() {
        // Clears the repository data and the form validator's data together, so neither keeps
        // state from before the reset.
        CommerceRepository.getInstance().resetData();
        CommerceFormValidator.INSTANCE.resetData();
    }

    @Override
    public void clearCache() {
        CommerceCacheManager.getInstance().clearCache();
    }

    @Override
    public ICommerceUtils getCommerceUtils() {
        return this.commerceUtils;
    }

    @Override
    public GBLinkScheme generateCommerceProfileDetailsScheme(GBLinkScheme scheme, String postDetailsRessource) {
        // A null scheme is returned as null. Otherwise the first extra path parameter, which must
        // exist, is mapped to a profile screen type. An UNKNOWN result leaves the scheme
        // unchanged, and any other result turns it into a custom type link carrying that screen
        // type's value.
        ProfileCustomerActivity.ProfileScreenType profileScreenType = null;
        if( scheme != null ) {
            profileScreenType = ProfileCustomerActivity.ProfileScreenType.getTypeLinkFromUrl(scheme.getExtraPathParams().get(0));
            if( profileScreenType != ProfileCustomerActivity.ProfileScreenType.UNKNOWN ) {
                scheme.setType(GBLinkScheme.GBLinkType.CUSTOM_TYPELINK);
                scheme.setTypeLink(profileScreenType.getValue());
            }
        }
        return scheme;
    }

    @Override
    public void loadPaymentServices() {
        CommerceRepository.getInstance().loadPaymentServices();
    }

    @Override
    public void onNetworkConnectivityChanged(boolean isConnected) {
        //Start the commerce connection service once the network is back
        if (isConnected) {
            // Uses the application context, so the service start does not depend on any activity.
            // Losing the connection does nothing here.
            GBApplication.getAppContext().startService(new Intent(GBApplication.getAppContext(), CommerceOnConnectionService.class));
        }
    }

    @Override
    public IFragmentFactoryModule getFragmentFactory() {
        return this.fragmentFactory;
    }

    @Override
    public ICommerceUserLoginV2 getCommerceUserLoginV2() {
        return this.commerceUserLoginV2;
    }

    @Override
    public ICommerceLinksManagerModule getCommerceLinksManager() {
        return this.commerceLinksManagerModule;
    }

    @Override
    public IWidgetsFactoryModule getWidgetsFactoryModule() {
        return this.widgetsModule;
    }

    @Override
    public GBApiUserManager generateAPIUserManager() {
        // Unlike the getters, this creates a new commerce user manager on every call.
        return new GBApiCommerceUserManager();
    }

    @Override
    public ICommerceFormFactory getCommerceFormFactory() {
        return this.commerceFormFactory;
    }

    @Override
    public ICommerceUserModule getCommerceUserModule() {
        return this.commerceUserModule;
    }
}
