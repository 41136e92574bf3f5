/*
 * Checks the pay-later path. A guest checkout, brought ready to pay by PaymentSteps, picks the
 * bank-transfer method and taps Place order. The test then follows the screen the checkout opens
 * and checks the order the server recorded against the success screen's texts.
 */
package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * A payment made later (bank transfer) places the order as awaiting payment; the success screen
 * says where the payment instructions went.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class OfflinePaymentTest {

    @Test
    public void offlinePaymentPlacesTheOrderAwaitingPayment() {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);

        steps.choose("Pay later (bank transfer)");
        steps.tap("Place order");
        // Place order is tapped directly rather than through proceed(). The checkout finishing is
        // the sign that it has handed off, so the success screen is followed only after that.
        ShopTestSupport.waitFor("the success screen", () -> steps.checkout.isFinishing());
        CommercePaymentSuccessActivity success = ShopTestSupport.follow(steps.checkout, CommercePaymentSuccessActivity.class);

        Map<String, Object> order = server.getOrders().get(0);
        assertEquals("OFFLINEPAYMENT", order.get("status"));
        // The order number shown is built from the server's own record, so the screen must match
        // what was stored.
        ShopTestSupport.waitForText(success, "Order number " + order.get("order_number"));
        assertTrue(ShopTestSupport.screenTexts(success).contains(
                "The payment instructions have been sent to " + PaymentSteps.EMAIL + "."));
    }
}
