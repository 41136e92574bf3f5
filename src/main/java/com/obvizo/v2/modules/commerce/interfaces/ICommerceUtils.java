package com.obvizo.v2.modules.commerce.interfaces;

import java.util.TimeZone;

/**
 * Shop formatting helpers for the app.
 */
public interface ICommerceUtils {

    /**
     * The price in the shop's price format.
     */
    String getFormattedPrice(double price);

    /**
     * The weight in the shop's weight unit.
     */
    String getFormattedWeight(double weight);

    /**
     * The time zone of the shop.
     */
    TimeZone getShopTimeZone();
}
