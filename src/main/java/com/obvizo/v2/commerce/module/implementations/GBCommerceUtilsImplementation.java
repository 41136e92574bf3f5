/*
 * Forwards price and weight formatting and the shop time zone to the static CommerceUtils helpers,
 * so callers reach them through the ICommerceUtils interface; no state or extra logic is added.
 */
package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUtils;

import java.util.TimeZone;

public class GBCommerceUtilsImplementation implements ICommerceUtils {

    @Override
    public String getFormattedPrice(double price) {
        return CommerceUtils.getFormattedPrice(price);
    }

    @Override
    public String getFormattedWeight(double weight) {
        return CommerceUtils.getFormattedWeight(weight);
    }

    @Override
    public TimeZone getShopTimeZone() {
        return CommerceUtils.getShopTimeZone();
    }

}
