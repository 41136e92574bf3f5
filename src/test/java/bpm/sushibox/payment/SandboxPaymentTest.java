/*
 * Pays with the shop's test payment method and checks every visible result. The server's order
 * becomes PAID. The success screen shows the thanks, the order number and the confirmation email
 * address. The bag ends up empty both on the server and in the home screen's bag section.
 */
package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

/**
 * The shop's own test payment settles the order: the success screen shows the order and the bag
 * is empty afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SandboxPaymentTest {

    @Test
    public void testPaymentSettlesTheOrderAndEmptiesTheBag() {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);

        steps.choose("Test payment");
        steps.proceed();
        ShopTestSupport.waitFor("the success screen", () -> steps.checkout.isFinishing());
        CommercePaymentSuccessActivity success = ShopTestSupport.follow(steps.checkout, CommercePaymentSuccessActivity.class);

        Map<String, Object> order = server.getOrders().get(0);
        assertEquals("PAID", order.get("status"));
        ShopTestSupport.waitForText(success, "Thank you for your order!");
        assertTrue(ShopTestSupport.screenTexts(success).containsAll(Arrays.asList(
                "Order number " + order.get("order_number"),
                "A confirmation email has been sent to " + PaymentSteps.EMAIL + ".")));
        // The server's bag is keyed by the same device id readyToPay filled, so an empty map means
        // the paid items were removed.
        assertTrue(server.getBagQuantities(StatsManager.getDeviceUdid()).isEmpty());
        // The home activity that opened the checkout must refresh its bag section on its own after
        // payment.
        ShopTestSupport.waitForText(steps.home, "Your bag is empty.");
    }
}
