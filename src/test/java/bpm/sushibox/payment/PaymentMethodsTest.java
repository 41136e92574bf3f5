/*
 * Checks that the payment methods listed in the checkout follow the services set on the server,
 * titles and order included.
 */
package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The checkout offers the payment methods of the shop's payment services, in the shop's order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PaymentMethodsTest {

    @Test
    public void checkoutOffersTheShopsPaymentServices() {
        StandInServer server = ShopTestSupport.freshServer();
        // The services must be set before readyToPay opens the checkout. Expected titles map as
        // paypal to Paypal, sandbox to Test payment, offline to Pay later (bank transfer).
        server.setPaymentServices("paypal", "sandbox", "offline");

        PaymentSteps steps = PaymentSteps.readyToPay(server);

        assertEquals(Arrays.asList("Paypal", "Test payment", "Pay later (bank transfer)"), steps.paymentMethodsShown());
    }
}
