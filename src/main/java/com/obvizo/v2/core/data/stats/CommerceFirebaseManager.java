/*
 * Stand-in for the commerce events of the analytics service (view item, add to cart, checkout,
 * purchase...): no analytics service is part of this app, so each event is only kept in memory
 * as a line of text and nothing is sent anywhere.
 */
package com.obvizo.v2.core.data.stats;

import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Commerce events tracker, reached through StatsManager.getInstance().getCommerceFirebaseManager().
 */
public class CommerceFirebaseManager {

    /**
     * Synchronized because events may be tracked from several threads. getTrackedEvents still
     * locks it while copying, since iterating a synchronized list needs its lock held.
     */
    private final List<String> mTrackedEvents = Collections.synchronizedList(new ArrayList<String>());

    public void trackViewItemList(String listName) {
        track("view_item_list", listName);
    }

    public void trackSelectContent(String contentType, String itemId) {
        track("select_content", contentType, itemId);
    }

    public void trackViewItem(String productId, String productName, String listName, String options) {
        track("view_item", productId, productName, listName, options);
    }

    public void trackViewSearchResults(String keyword) {
        track("view_search_results", keyword);
    }

    public void trackCartEvent(GBVariant variant, int quantity, BagActionType actionType) {
        // The event name is the action type's constant name in lower case, so a constant ADD gives
        // "cart_add". The variant and action type must not be null.
        track("cart_" + actionType.name().toLowerCase(), String.valueOf(variant.id), String.valueOf(quantity));
    }

    public void trackAddToCartRepeatOrder(GBBag bag) {
        track("add_to_cart_repeat_order", String.valueOf(bag.id));
    }

    public void trackAddPaymentInfo() {
        track("add_payment_info");
    }

    public void trackBeginCheckout(double value, String currency, String orderNumber) {
        track("begin_checkout", String.valueOf(value), currency, orderNumber);
    }

    public void trackEcommercePurchaseEvent(GBCommerceBaseInfos commerceInfos, GBOrder order, StatsManager.CheckoutPath checkoutPath, StatsManager.PaymentMethod paymentMethod) {
        // commerceInfos may be null, and its currency then prints as "null". The order must not be
        // null.
        track("purchase", commerceInfos != null ? commerceInfos.currency : null, String.valueOf(order.id),
                String.valueOf(checkoutPath), String.valueOf(paymentMethod));
    }

    /**
     * Events tracked so far, oldest first, e.g. "view_item_list Sushi".
     */
    public List<String> getTrackedEvents() {
        synchronized (mTrackedEvents) {
            return new ArrayList<>(mTrackedEvents);
        }
    }

    /**
     * Values follow the event name, each after one space. For example, track("begin_checkout",
     * "12.5", "EUR", "A1") gives "begin_checkout 12.5 EUR A1". A null value is written as "null".
     */
    private void track(String event, String... values) {
        StringBuilder builder = new StringBuilder(event);
        for (String value : values) {
            builder.append(' ').append(value);
        }
        mTrackedEvents.add(builder.toString());
    }
}
