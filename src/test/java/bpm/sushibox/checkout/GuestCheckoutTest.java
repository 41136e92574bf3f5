package bpm.sushibox.checkout;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

/**
 * Classic checkout as a guest, from a bag with two products, up to an order ready to pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class GuestCheckoutTest {

    @Test
    @SuppressWarnings("unchecked")
    public void guestFillsTheCheckoutUntilTheOrderIsReadyToPay() {
        StandInServer server = ShopTestSupport.freshServer();
        CheckoutScreen checkout = CheckoutScreen.openFromBag(server, "101", 2, "401", 1);

        // The address first: its zip code sets the state a moment later
        int billing = R.id.view_userform_billing;
        checkout.type(billing, R.id.view_tv_address_field, "3 rue Royale");
        checkout.type(billing, R.id.view_tv_zipcode_field, "75008");
        checkout.type(billing, R.id.view_tv_city_field, "Paris");
        checkout.settle();
        checkout.type(billing, R.id.view_tv_firstname_field, "Ada");
        checkout.type(billing, R.id.view_tv_lastname_field, "Lovelace");
        // This address has no domain suffix, so it fails validation on purpose: the second proceed
        // below stops on SIGNUP_FORM_NOT_VALID until it is replaced.
        checkout.type(billing, R.id.view_tv_email_field, "ada@example");
        checkout.settle();
        // The phone is mandatory for this shop, then the e-mail must be valid
        checkout.tap(Languages.getCommerceCheckoutProceed());
        ShopTestSupport.idle();
        // With the phone missing, the state reported is INVALID_BILLING_ADDRESS, not a form error,
        // so the phone counts as part of the billing address here.
        assertEquals(ReadyToPayState.INVALID_BILLING_ADDRESS, checkout.shownState());
        checkout.type(billing, R.id.view_tv_phonenumber_field, "0612345678");
        checkout.settle();
        checkout.tap(Languages.getCommerceCheckoutProceed());
        ShopTestSupport.idle();
        assertEquals(ReadyToPayState.SIGNUP_FORM_NOT_VALID, checkout.shownState());
        checkout.type(billing, R.id.view_tv_email_field, "ada@example.org");
        checkout.settle();

        // A method without delivery slots gets the warning; home delivery has slots
        checkout.tap("Party platter delivery - 12,00 €");
        checkout.settle();
        // The warning appears after the method change is processed, so it is polled for rather
        // than asserted at once.
        ShopTestSupport.waitForText(checkout.activity, Languages.getShopErrorNoDeliverySlotsAvailable());
        assertEquals(ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE, checkout.readyToPayState());
        checkout.tap("Home delivery - 4,90 €");
        checkout.settle();
        // The day is picked by index; the order check below expects index 1 to be today plus two
        // days in Paris time.
        checkout.pick(R.id.view_dropdown_day_field, 1);
        checkout.settle();
        // The time slot is picked by its label; the server order is later expected to carry
        // "19:00" as the slot's start time.
        checkout.pick(R.id.view_dropdown_time_field, "19:00 - 19:30");
        checkout.settle();

        // An unknown promo code is refused, a known one applied
        checkout.toggle(Languages.getCommerceCheckoutPromo());
        checkout.type(R.id.view_edt_entercode_input, "FREESUSHI");
        checkout.tap(Languages.getCommerceCheckoutApplyCode());
        checkout.settle();
        ShopTestSupport.waitForText(checkout.activity, Languages.getShopErrorPromoCodeInvalid());
        checkout.type(R.id.view_edt_entercode_input, "SUSHI10");
        checkout.tap(Languages.getCommerceCheckoutApplyCode());
        checkout.settle();

        // The note is checked later as the order's customer_note.
        checkout.type(R.id.view_tv_customer_note_field, "Ring twice");
        checkout.tap("Test payment");
        checkout.settle();
        // With a slot chosen, the terms left unchecked are still told
        checkout.tap(Languages.getCommerceCheckoutProceed());
        ShopTestSupport.waitForText(checkout.activity, Languages.getShopErrorTosRequired());
        assertEquals(ReadyToPayState.TOS_NOT_ACCEPTED, checkout.shownState());

        // The terms open on their page, then are accepted
        checkout.tapLink(Languages.getShopLoginTos());
        // Robolectric only records the intent the link fired, so the terms screen is built by hand
        // from that intent.
        Intent termsIntent = shadowOf(checkout.activity).getNextStartedActivity();
        RootingPrivacyActivity terms = Robolectric.buildActivity(RootingPrivacyActivity.class, termsIntent).setup().get();
        WebView page = ShopTestSupport.findView(terms.getWindow().getDecorView(), WebView.class);
        // The WebView holds nothing until the page loads, so the null check comes before reading
        // the loaded data for the terms phrase.
        ShopTestSupport.waitFor("the terms text", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Orders are prepared fresh"));
        // The checkbox is toggled by the text read from the accept-terms row, so the test does not
        // depend on that wording.
        checkout.toggle(checkout.text(R.id.view_accept_order_terms, R.id.view_tv_text));
        checkout.settle();

        // The server's copy of the order shows what the app actually sent.
        Map<String, Object> order = CheckoutScreen.serverOrder(server);
        assertEquals("ada@example.org", order.get("email"));
        assertEquals("0612345678", order.get("phone"));
        // The street typed in the billing form is expected to be the order's shipping address.
        assertEquals("3 rue Royale", ((Map<String, Object>) order.get("shipping_address")).get("street"));
        assertEquals("SUSHI10", order.get("promo_code"));
        assertEquals("Ring twice", order.get("customer_note"));
        Map<String, Object> slot = (Map<String, Object>) ((Map<String, Object>) order.get("shipping_method")).get("selected_delivery_slot");
        // The expected date is computed from today in Paris, so the test is not tied to a calendar
        // date; LocalDate.toString gives the yyyy-MM-dd form the server stores.
        assertEquals(LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(2).toString(), slot.get("date"));
        assertEquals("19:00", slot.get("start_time"));
        // Readiness is checked on both sides: the server's flag and the state the app holds.
        assertEquals(true, order.get("ready_to_pay"));
        assertEquals(ReadyToPayState.READY_TO_PAY, checkout.readyToPayState());

        // The recap shows the stand-in's amounts: 19,00 - 10 % + 4,90 delivery
        assertEquals(CheckoutScreen.euros(order.get("subtotal")), checkout.text(R.id.view_order_subtotal_container, R.id.view_tv_right_text));
        // The discount is shown with a leading minus sign.
        assertEquals("-" + CheckoutScreen.euros(order.get("discount")), checkout.text(R.id.view_order_promotion_container, R.id.view_tv_right_text));
        assertEquals(CheckoutScreen.euros(order.get("shipping_cost")), checkout.text(R.id.view_order_shipping_container, R.id.view_tv_right_text));
        assertEquals(CheckoutScreen.euros(((Map<String, Object>) order.get("pricing_details")).get("tax_amount")), checkout.text(R.id.view_order_taxes_incl_container, R.id.view_tv_right_text));
        assertEquals(CheckoutScreen.euros(order.get("total")), checkout.text(R.id.view_order_total_container, R.id.view_tv_right_text));
        // Worked total: 19,00 less 10 % (1,90) gives 17,10, and adding 4,90 delivery gives 22,00
        // €.
        assertEquals("22,00 €", checkout.text(R.id.view_order_total_container, R.id.view_tv_right_text));
    }
}
