/*
 * Callback that delivers a GBPaymentServicesInfo to whoever implements it.
 */
package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;

public interface PaymentServicesInfosListener {

	void onPaymentServicesInfos(GBPaymentServicesInfo paymentServicesInfos);
}
