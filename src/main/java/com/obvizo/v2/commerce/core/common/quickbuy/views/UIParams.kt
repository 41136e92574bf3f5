/*
 * Carries the section id and button settings that QuickBuyContainer.initUI uses for styling.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import com.obvizo.v2.core.data.models.settings.GBSettingsButton

data class UIParams(
    val sectionId: String,
    val quickBuyButtonSettings: GBSettingsButton
)
