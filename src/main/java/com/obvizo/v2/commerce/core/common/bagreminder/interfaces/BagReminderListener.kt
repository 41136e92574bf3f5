/*
 * Callbacks a host gets after the bag reminder's see-bag or checkout button is clicked.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.interfaces

interface BagReminderListener {
    fun onSeeBagButtonClick()
    fun onCheckoutButtonClick()
}
