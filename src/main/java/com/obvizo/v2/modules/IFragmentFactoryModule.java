package com.obvizo.v2.modules;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Builds the fragment that shows a section of a module.
 */
public interface IFragmentFactoryModule {

    /**
     * Returns the section's fragment, or null when the module has none for this module type.
     *
     * @param moduleType      type of the section
     * @param sectionId       id of the section to show
     * @param iMasterTemplate template given by the caller, read by module types that take no
     *                        template of their own
     * @param itemId          item of the section, -1 when none
     */
    SimpleNavbarFragment buildFragment(SettingsConstants.ModuleType moduleType, String sectionId, SettingsConstants.TemplateType iMasterTemplate, int itemId);
}
