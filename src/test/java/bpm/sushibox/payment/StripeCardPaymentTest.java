package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.common.views.GBCardInputView;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.StripeIntentResult;
import com.stripe.android.model.PaymentIntent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/**
 * Card payments: the card form refuses an incomplete card, a complete one goes to the card
 * processor (whose servers can't be reached), and only an order the shop has as paid reaches the
 * success screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class StripeCardPaymentTest {

    @Test
    public void cardPaymentGoesToTheProcessorAndSucceedsOncePaid() throws Exception {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);
        GBCardInputView card = typeCard(steps);
        steps.settle();

        // Without its CVC the card is refused and nothing is paid
        assertNull(card.getCardObject());
        steps.proceed();
        steps.settle();
        // An empty payment method means the refused card never reached the shop's payment
        // endpoints.
        assertEquals("", transactionOf(server.getOrders().get(0)));

        card.setCardCVC("123");
        steps.settle();
        // Screens started while the card was typed would otherwise be taken below for the
        // processor's one.
        drainStartedActivities(steps.checkout);
        steps.proceed();
        // The shop makes the payment intent, the processor's SDK can't reach its servers
        ShopTestSupport.waitFor("the processor's answer", () -> shadowOf(steps.checkout).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult relay = shadowOf(steps.checkout).getNextStartedActivityForResult();
        // Answering the started screen with its own extras stands in for the processor's SDK
        // returning; without its servers, the payment ends unauthenticated.
        shadowOf(steps.checkout).receiveResult(relay.intent, Activity.RESULT_OK, new Intent().putExtras(relay.intent.getExtras()));
        ShopTestSupport.waitForText(steps.checkout, "The payment could not be authenticated.");
        // Asking the shop for the payment intent already marks the order as a card payment, but
        // the order stays open.
        assertEquals("Card", transactionOf(server.getOrders().get(0)));
        assertEquals("ONGOING", server.getOrders().get(0).get("status"));

        // The shop's payment status places the order as PAID only once the server counts it as
        // paid.
        server.setPaymentPaid(steps.orderId());
        processorConfirms(steps);
        ShopTestSupport.waitFor("the success screen", () -> steps.checkout.isFinishing());
        CommercePaymentSuccessActivity success = ShopTestSupport.follow(steps.checkout, CommercePaymentSuccessActivity.class);
        ShopTestSupport.waitForText(success, "Order number " + server.getOrders().get(0).get("order_number"));
        assertEquals("PAID", server.getOrders().get(0).get("status"));
    }

    @Test
    public void processorConfirmationAloneDoesNotPayTheOrder() throws Exception {
        StandInServer server = ShopTestSupport.freshServer();
        PaymentSteps steps = PaymentSteps.readyToPay(server);
        GBCardInputView card = typeCard(steps);
        card.setCardCVC("123");
        steps.settle();
        drainStartedActivities(steps.checkout);
        steps.proceed();
        ShopTestSupport.waitFor("the payment intent", () -> steps.viewModel().getMStripeConfirmPaymentIntentResponseLiveData().getValue() != null);

        // The processor confirms the card while the shop has no payment for the order: the shop's
        // payment status is asked again a few times, then the payment fails
        processorConfirms(steps);
        ShopTestSupport.waitForText(steps.checkout, "The payment failed. Please try again.");
        // A failed payment leaves the shopper on the checkout with the order still open.
        assertTrue(!steps.checkout.isFinishing());
        assertEquals("ONGOING", server.getOrders().get(0).get("status"));
    }

    /** Chooses the card payment and types a card, all but its CVC. */
    private static GBCardInputView typeCard(PaymentSteps steps) {
        steps.choose("Credit card");
        GBCardInputView card = steps.cardForm();
        card.setCardNumber("4242424242424242");
        card.setCardExpiry(12, 2030);
        card.setCardOwnersName("Ada Lovelace");
        return card;
    }

    /**
     * What the checkout gets from the card processor's SDK once the processor confirmed the
     * payment intent (its servers can't be reached here, so the test gives that answer).
     */
    private static void processorConfirms(PaymentSteps steps) throws Exception {
        // The intent id is the client secret up to "_secret_": "pi_12_secret_ab12cd34" gives
        // "pi_12".
        String clientSecret = steps.viewModel().getMStripeConfirmPaymentIntentResponseLiveData().getValue().getClientSecret();
        JSONObject intent = new JSONObject()
                .put("id", clientSecret.substring(0, clientSecret.indexOf("_secret_")))
                .put("object", "payment_intent")
                .put("client_secret", clientSecret)
                .put("status", "succeeded")
                .put("amount", 2390)
                .put("currency", "eur")
                .put("livemode", false)
                .put("payment_method_types", new JSONArray().put("card"))
                .put("created", System.currentTimeMillis() / 1000);
        steps.viewModel().getMStripePaymentResponseLiveData().setValue(new PaymentIntentResult(
                PaymentIntent.Companion.fromJson(intent), StripeIntentResult.Outcome.SUCCEEDED, null));
    }

    private static String transactionOf(Map<String, Object> order) {
        // A missing transaction fails here with a NullPointerException; a missing payment method
        // gives "null".
        return String.valueOf(((Map<?, ?>) order.get("transaction")).get("payment_method"));
    }

    private static void drainStartedActivities(Activity activity) {
        // Each call removes the screen it returns, so the loop ends once none are left.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // Screens started before this point are not the processor's
        }
    }
}
