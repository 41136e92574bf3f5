/*
 * Builds the screen fragment for a settings section of a commerce module type. buildFragment picks
 * a creator by module type and first resolves the selector that creator needs. Most creators read
 * the section's design template from DesignSettings, the bag and profile creators take the
 * caller's master template, and the terms creator switches on the section's configured service.
 * Each creator maps its selector to one fragment factory and falls back to a default fragment;
 * module types without a case yield null.
 */
package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListCardFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGridFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment;
import com.obvizo.v2.commerce.core.policy.fragments.PrivacyPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.RefundPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchSectionFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileListCustomerFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.IFragmentFactoryModule;

public class GBCommerceFragmentFactoryModule implements IFragmentFactoryModule {

    @Override
    public SimpleNavbarFragment buildFragment(SettingsConstants.ModuleType moduleType, String sectionId, SettingsConstants.TemplateType iMasterTemplate, int itemId) {
        SettingsConstants.TemplateType templateType;
        // Read before the switch, but only the COMMERCE_TOS branch uses it, to choose which policy
        // page to build.
        SettingsConstants.Service tosType = Settings.getGbsettingsSectionsService(sectionId);
        // Switching on a null moduleType throws NullPointerException, so callers must pass a
        // value.
        switch (moduleType) {
            case COMMERCE:
                templateType = DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE);
                return createCommerceFragment(sectionId, templateType);

            case PROFILE_COMMERCE:
                return createProfileCommerceFragment(sectionId, iMasterTemplate);

            case COMMERCE_TOS:
                return createCommerceTOSFragment(sectionId, tosType);

            case COMMERCE_BAG:
                // The bag takes the caller's master template rather than a per-section design
                // template.
                templateType = iMasterTemplate;
                return createCommerceBagFragment(sectionId, templateType);

            case COMMERCE_SEARCH:
                templateType = DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
                return createCommerceSearchFragment(sectionId, itemId, templateType);

            case COMMERCE_COLLECTIONS:
                templateType = DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST);
                return createCommerceCollectionsFragment(sectionId, templateType);
        }
        // Reached for module types this factory has no case for, so callers must handle a null
        // result.
        return null;
    }

    /**
     * Only CATALOG_LIST_GRID yields the grid catalog; every other template value gets the card
     * list. A null template throws from the switch.
     */
    private static SimpleNavbarFragment createCommerceFragment(String sectionId, SettingsConstants.TemplateType templateType) {
        switch (templateType) {
            case CATALOG_LIST_GRID:
                return CatalogListGridFragment.newInstance(sectionId);

            default:
                return CatalogListCardFragment.newInstance(sectionId);
        }
    }

    /**
     * The visual template gives the visual collection list and anything else the classic one; both
     * are passed -1 as their second argument.
     */
    private static SimpleNavbarFragment createCommerceCollectionsFragment(String sectionId, SettingsConstants.TemplateType templateType) {
        switch (templateType) {
            case COMMERCE_COLLECTIONS_VISUAL:
                return CollectionListVisualFragment.newInstance(sectionId, -1);
            default:
                return CollectionListClassicFragment.newInstance(sectionId, -1);
        }
    }

    /**
     * The only branch is default, so every template gives the bag list, but templateType must
     * still be non-null because the enum switch dereferences it.
     */
    private static SimpleNavbarFragment createCommerceBagFragment(String sectionId, SettingsConstants.TemplateType templateType) {
        switch (templateType) {
            default:
                return CommerceBagListFragment.newInstance(sectionId);
        }
    }

    /**
     * Maps the section's service to the terms of service, privacy or refund page; any other
     * service value falls back to the bag list fragment.
     */
    private static SimpleNavbarFragment createCommerceTOSFragment(String sectionId, SettingsConstants.Service tosType) {
        switch (tosType) {
            case TOS_TOS:
                return TermsOfServiceFragment.newInstance(sectionId);
            case TOS_PRIVACY:
                return PrivacyPolicyFragment.newInstance(sectionId);
            case TOS_REFUND:
                return RefundPolicyFragment.newInstance(sectionId);
            default:
                return CommerceBagListFragment.newInstance(sectionId);
        }
    }

    /**
     * position is the itemId from buildFragment, handed straight to the search fragment; the
     * template does not change the result.
     */
    private static SimpleNavbarFragment createCommerceSearchFragment(String sectionId, int position, SettingsConstants.TemplateType templateType) {
        switch (templateType) {
            default:
                return CommerceSearchSectionFragment.newInstance(sectionId, position);
        }
    }

    private static SimpleNavbarFragment createProfileCommerceFragment(String sectionId, SettingsConstants.TemplateType templateType) {
        switch (templateType) {
            default:
                return ProfileListCustomerFragment.newInstance(sectionId);
        }
    }
}
