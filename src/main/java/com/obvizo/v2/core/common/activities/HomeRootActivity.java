package com.obvizo.v2.core.common.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.forms.fragments.FormSectionFragment;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.widgets.fragments.WidgetsSectionFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import java.util.List;

/**
 * The app's launcher: starts the commerce module, then shows the sections of the settings. A link
 * of the app's site that it is opened with (a tapped link, a mail's link) is then followed.
 */
public class HomeRootActivity extends AbsRootBrowsingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the commerce module is not activated. Then neither observer is set, and only
        // widget sections get a fragment.
        ICommerceModuleInterface commerceModule = getCommerceModule();
        if (commerceModule != null) {
            commerceModule.initCommerceModule();
            commerceModule.loadPaymentServices();
            observeBagForReminder(commerceModule);
            observeNetwork(commerceModule);
        }

        openInitialSection(savedInstanceState);
        // Only on the first create: after recreation the intent is the same, and its link would be
        // opened a second time.
        if (savedInstanceState == null) {
            openLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance receiving a new intent gets its link followed too.
        openLink(intent);
    }

    private void openLink(Intent intent) {
        // Only a view intent that carries a link is followed; a plain launch is ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            GBLinksManager.instance().processInternalLink(intent.getDataString(), new GBLinkContextBundle(this, null, null, true));
        }
    }

    /**
     * The bag reminder looks at the bag as it is when the app starts, so it waits for that bag: the
     * bag list first holds an empty placeholder, then the bag the module loaded (from its cache or
     * the server). A bag with items gets the reminder's own checks; an empty one ends the wait,
     * so items added later never bring the reminder up.
     */
    private void observeBagForReminder(final ICommerceModuleInterface commerceModule) {
        final LiveData<List<GBBagVariant>> bagList = commerceModule.getBagModule().getLiveBagListVariants();
        bagList.observe(this, new Observer<List<GBBagVariant>>() {
            // One counter per observer, counting only non-null values.
            private int mValuesSeen = 0;

            @Override
            public void onChanged(List<GBBagVariant> variants) {
                if (variants == null) {
                    return;
                }
                // The placeholder [] counts 1, and a second [] ends the wait. A non-empty value at
                // either count starts the reminder.
                mValuesSeen++;
                if (!variants.isEmpty()) {
                    // Removed before the reminder starts, so later bag changes never start it
                    // again. LiveData allows removal from inside onChanged.
                    bagList.removeObserver(this);
                    commerceModule.initBagReminder(HomeRootActivity.this);
                } else if (mValuesSeen >= 2) {
                    bagList.removeObserver(this);
                }
            }
        });
    }

    /**
     * Tells the module each state of the device's connection (the current one first), so it can
     * send the bag changes made while off line once the network is back.
     */
    private void observeNetwork(final ICommerceModuleInterface commerceModule) {
        // Bound to this activity's lifecycle, so changes are only passed on while it is started.
        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isConnected) {
                commerceModule.onNetworkConnectivityChanged(isConnected);
            }
        });
    }

    private static ICommerceModuleInterface getCommerceModule() {
        return GBCommerceModuleManager.getInstance().isModuleActivated() ? GBCommerceModuleManager.getInstance().getBridgeImplementation() : null;
    }

    @Override
    protected Fragment createSectionFragment(String sectionId) {
        SettingsConstants.ModuleType moduleType = Settings.getGbsettingsSectionsType(sectionId);
        // A section of unknown type gets no fragment.
        if (moduleType == null) {
            return null;
        }
        if (moduleType == SettingsConstants.ModuleType.WIDGETS) {
            return WidgetsSectionFragment.newInstance(sectionId);
        }
        ICommerceModuleInterface commerceModule = getCommerceModule();
        if (commerceModule == null) {
            return null;
        }
        // Forms are checked after the module test, so unlike widgets they need the commerce module
        // activated.
        if (moduleType == SettingsConstants.ModuleType.FORM) {
            return FormSectionFragment.newInstance(sectionId);
        }
        return commerceModule.getFragmentFactory().buildFragment(moduleType, sectionId,
                DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE), -1);
    }
}
