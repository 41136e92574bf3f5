/*
 * Drives the PayPal path through openPaypalPage and approve. The external authorization screen's
 * web view loads the server's approval page, and the test fetches that page without following
 * redirects. It then hands the returned address to the web view's client and follows the loading
 * callback screen. Whether the server already has the payment marked paid decides the outcome:
 * either the success screen with a PAID order, or the failure shown in the checkout with the order
 * still ONGOING.
 */
package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentLoadingCallbackActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * PayPal: the shopper approves the payment on PayPal's page, whose return address brings the app
 * back to execute the payment; only a payment PayPal settled reaches the success screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PaypalPaymentTest {

    @Test
    public void approvedPaymentReachesTheSuccessScreen() {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);
        CommercePaymentExternalAuthorizationActivity page = openPaypalPage(steps);

        // Marking the payment paid before approval is what lets its execution succeed. The failure
        // test skips exactly this step.
        server.setPaymentPaid(steps.orderId());
        CommercePaymentLoadingCallbackActivity loading = approve(page);
        ShopTestSupport.waitFor("the payment's execution", loading::isFinishing);

        CommercePaymentSuccessActivity success = ShopTestSupport.follow(loading, CommercePaymentSuccessActivity.class);
        ShopTestSupport.waitForText(success, "Order number " + server.getOrders().get(0).get("order_number"));
        assertEquals("PAID", server.getOrders().get(0).get("status"));
    }

    @Test
    public void unsettledPaymentGoesBackWithTheFailure() {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);
        CommercePaymentExternalAuthorizationActivity page = openPaypalPage(steps);

        CommercePaymentLoadingCallbackActivity loading = approve(page);
        ShopTestSupport.waitFor("the payment's execution", loading::isFinishing);

        ShopTestSupport.waitForText(steps.checkout, "The payment failed. Please try again.");
        // The paying flag must drop back to false and the checkout must stay open, so the shopper
        // can try again from the same screen.
        ShopTestSupport.waitFor("the checkout usable again", () -> Boolean.FALSE.equals(steps.viewModel().getMIsPayingLoadingLiveData().getValue()));
        assertTrue(!steps.checkout.isFinishing());
        assertEquals("ONGOING", server.getOrders().get(0).get("status"));
    }

    /** Pays with PayPal: the external authorization screen opens PayPal's page for the order. */
    private static CommercePaymentExternalAuthorizationActivity openPaypalPage(PaymentSteps steps) {
        steps.choose("Paypal");
        steps.proceed();
        // The checkout starts the authorization screen asynchronously, so the test waits until a
        // started activity is queued before following it.
        ShopTestSupport.waitFor("PayPal's page", () -> shadowOf(steps.checkout).peekNextStartedActivity() != null);
        CommercePaymentExternalAuthorizationActivity page = ShopTestSupport.follow(steps.checkout, CommercePaymentExternalAuthorizationActivity.class);
        // The loaded address doubles as the assertion message, so a failure shows which page
        // opened. The trailing ? requires query parameters after the order id.
        assertTrue(PaymentSteps.pageOf(page), PaymentSteps.pageOf(page).startsWith(
                "https://commerce.service.example/paypal/approve/" + steps.orderId() + "?"));
        return page;
    }

    /** The shopper approves on PayPal's page, which sends the browser to the app's return address. */
    private static CommercePaymentLoadingCallbackActivity approve(CommercePaymentExternalAuthorizationActivity page) {
        // redirectOf asserts a 302 and returns its Location header without following it, as a
        // browser leaving PayPal's page would be sent on.
        String back = PaymentSteps.redirectOf(PaymentSteps.pageOf(page));
        assertTrue(back, CommerceAPIUtils.isRedirectionUrlCallback(back));
        // Calling the client's shouldOverrideUrlLoading imitates the browser reaching the return
        // address. The authorization screen must then finish and start the loading callback
        // screen.
        PaymentSteps.browserGoesTo(page, back);
        assertTrue(page.isFinishing());
        return ShopTestSupport.follow(page, CommercePaymentLoadingCallbackActivity.class);
    }
}
