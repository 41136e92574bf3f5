package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentLoadingCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * MercadoPago: the shopper pays on MercadoPago's page, whose return address brings the app back to
 * execute the payment. A card payment MercadoPago settled reaches the success screen, one it did
 * not goes back to the checkout with the failure, and a ticket to pay at a counter places the
 * order awaiting payment with MercadoPago's offline success screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MercadoPagoPaymentTest {

    @Test
    public void settledCardPaymentReachesTheSuccessScreen() {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);
        MercadoPagoPaymentExternalAuthorizationActivity page = openMercadoPagoPage(steps);

        // The server marks the order paid before the shopper comes back; without this, the run
        // goes as in the unsettled test below.
        server.setPaymentPaid(steps.orderId());
        // No choice is added to the page's address: a card payment.
        payOnPage(page, "");

        CommercePaymentSuccessActivity success = ShopTestSupport.follow(steps.checkout, CommercePaymentSuccessActivity.class);
        ShopTestSupport.waitForText(success, "A confirmation email has been sent to " + PaymentSteps.EMAIL + ".");
        // The server's status, not only the screen, shows the order as paid.
        assertEquals("PAID", server.getOrders().get(0).get("status"));
    }

    @Test
    public void unsettledCardPaymentGoesBackWithTheFailure() {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);
        MercadoPagoPaymentExternalAuthorizationActivity page = openMercadoPagoPage(steps);

        // The order is not marked paid, so MercadoPago has not settled it.
        payOnPage(page, "");

        ShopTestSupport.waitForText(steps.checkout, "The payment failed. Please try again.");
        // The paying state returns to false, so the checkout can be used for another try.
        ShopTestSupport.waitFor("the checkout usable again", () -> Boolean.FALSE.equals(steps.viewModel().getMIsPayingLoadingLiveData().getValue()));
        // The checkout stays open rather than giving way to a success screen.
        assertTrue(!steps.checkout.isFinishing());
        assertEquals("ONGOING", server.getOrders().get(0).get("status"));
    }

    @Test
    public void ticketShowsTheOfflineSuccessScreen() {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);
        MercadoPagoPaymentExternalAuthorizationActivity page = openMercadoPagoPage(steps);

        // Added as one more query parameter; the page's address already has a query, as the check
        // after "?" shows.
        payOnPage(page, "&payment_type=ticket");

        CommercePaymentSuccessActivity success = ShopTestSupport.follow(steps.checkout, CommercePaymentSuccessActivity.class);
        ShopTestSupport.waitForText(success, "The payment instructions have been sent to " + PaymentSteps.EMAIL + ".");
        assertTrue(success.getSupportFragmentManager().findFragmentById(bpm.sushibox.R.id.fragment_container)
                instanceof CommerceMercadoPagoOfflinePaymentSuccessFragment);
        assertEquals("OFFLINEPAYMENT", server.getOrders().get(0).get("status"));
    }

    /** Pays with MercadoPago: its authorization screen opens MercadoPago's page for the order. */
    private static MercadoPagoPaymentExternalAuthorizationActivity openMercadoPagoPage(PaymentSteps steps) {
        steps.choose("MercadoPago");
        steps.proceed();
        // The authorization screen may start after proceed's single idle, so this polls until the
        // checkout has started a screen.
        ShopTestSupport.waitFor("MercadoPago's page", () -> shadowOf(steps.checkout).peekNextStartedActivity() != null);
        MercadoPagoPaymentExternalAuthorizationActivity page = ShopTestSupport.follow(steps.checkout, MercadoPagoPaymentExternalAuthorizationActivity.class);
        // The prefix includes the order id and the "?", so this is the page for this order, not
        // for another one.
        assertTrue(PaymentSteps.pageOf(page), PaymentSteps.pageOf(page).startsWith(
                "https://commerce.shop-api.example/mercadopago/checkout/" + steps.orderId() + "?"));
        return page;
    }

    /**
     * The shopper pays on MercadoPago's page (with the page's choice, if any), which sends the
     * browser to the app's return address; the payment is then executed.
     */
    private static void payOnPage(MercadoPagoPaymentExternalAuthorizationActivity page, String choice) {
        String back = PaymentSteps.redirectOf(PaymentSteps.pageOf(page) + choice);
        // Checked first, so a wrong return address fails here with the address as its message
        // rather than as a wait that times out.
        assertTrue(back, CommerceAPIUtils.isRedirectionUrlCallback(back));
        PaymentSteps.browserGoesTo(page, back);
        // The authorization screen closes itself once the return address reaches it.
        assertTrue(page.isFinishing());
        MercadoPagoPaymentLoadingCallbackActivity loading = ShopTestSupport.follow(page, MercadoPagoPaymentLoadingCallbackActivity.class);
        ShopTestSupport.waitFor("the payment's execution", loading::isFinishing);
        // After the loading screen finishes, idling lets the screen it opened or the checkout's
        // update take place.
        ShopTestSupport.idle();
    }
}
