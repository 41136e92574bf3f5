/*
 * Integer view ids for the payment fragment container and the payment web view.
 */
package com.obvizo.v2.payment.mercadopago;

public final class R$id {
    public static final int fragment_container = 0x74010000;
    public static final int view_payment_webview = 0x74010001;
}
