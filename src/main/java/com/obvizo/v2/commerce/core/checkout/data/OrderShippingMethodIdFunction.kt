/*
 * Maps an order to its shipping method ID, which may be null, wherever an androidx Function is
 * expected.
 */
package com.obvizo.v2.commerce.core.checkout.data

import androidx.arch.core.util.Function

import com.obvizo.v2.core.data.commerce.models.GBOrder

internal object OrderShippingMethodIdFunction: Function<GBOrder, String?> {
    override fun apply(order: GBOrder): String? {
        return order.shippingMethodId
    }
}
