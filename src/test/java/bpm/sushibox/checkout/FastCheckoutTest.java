package bpm.sushibox.checkout;

import static org.junit.Assert.assertEquals;

import android.view.View;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

/**
 * Fast checkout (the shop's infos enable it): a guest's delivered order, with a slot, a promo
 * code and a note, up to an order ready to pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h5000dp")
public class FastCheckoutTest {

    @Test
    @SuppressWarnings("unchecked")
    public void guestOrdersADeliveryThroughTheFastCheckout() {
        StandInServer server = ShopTestSupport.freshServer();
        server.setFastCheckoutEnabled(true);
        // Lines alternate variant id and quantity: two of "101" and one of "401".
        CheckoutScreen checkout = CheckoutScreen.openFromBag(server, "101", 2, "401", 1);
        // Confirms that the activity built the fast-checkout fragment rather than the classic one.
        assertEquals(CommerceFastCheckoutFragment.class, checkout.activity.getCheckoutFragment().getClass());

        View details = checkout.block(CommerceFastCheckoutUserDetailsFormView.class);
        CheckoutScreen.type(details, R.id.view_tv_firstname_field, "Ada");
        CheckoutScreen.type(details, R.id.view_tv_lastname_field, "Lovelace");
        CheckoutScreen.type(details, R.id.view_tv_email_field, "ada@example.org");
        CheckoutScreen.type(details, R.id.view_tv_phonenumber_field, "0612345678");
        checkout.settle();
        // With the details filled but no address, the checkout reports the shipping address as the
        // blocker.
        assertEquals(ReadyToPayState.INVALID_SHIPPING_ADDRESS, checkout.readyToPayState());
        // The shipping type is chosen before the address fields are typed.
        checkout.tap(Languages.getCommerceCheckoutShippingTypeZipcode());
        checkout.type(R.id.view_userform_shipping, R.id.view_tv_address_field, "3 rue Royale");
        checkout.type(R.id.view_userform_shipping, R.id.view_tv_zipcode_field, "75008");
        checkout.type(R.id.view_userform_shipping, R.id.view_tv_city_field, "Paris");
        checkout.settle();

        // The method is found by its whole label, price included.
        checkout.tap("Home delivery - 4,90 €");
        checkout.settle();
        // Position 1 is the day list's second entry; the order check below expects that to be two
        // days after today.
        checkout.pick(R.id.view_dropdown_day_field, 1);
        checkout.settle();
        // Picked by its label, so the check on start_time is "19:00".
        checkout.pick(R.id.view_dropdown_time_field, "19:00 - 19:30");
        checkout.settle();
        // Turning on the promo switch reveals the code input typed into next.
        checkout.toggle(Languages.getCommerceCheckoutPromo());
        checkout.type(R.id.view_edt_entercode_input, "SUSHI10");
        checkout.tap(Languages.getCommerceCheckoutApplyCode());
        checkout.settle();
        checkout.type(R.id.view_tv_customer_note_field, "Ring twice");
        checkout.tap("Test payment");
        checkout.toggle(checkout.text(R.id.view_accept_order_terms, R.id.view_tv_text));
        checkout.settle();

        Map<String, Object> order = CheckoutScreen.serverOrder(server);
        assertEquals("Ada", order.get("first_name"));
        assertEquals("ada@example.org", order.get("email"));
        assertEquals("0612345678", order.get("phone"));
        assertEquals("3 rue Royale", ((Map<String, Object>) order.get("shipping_address")).get("street"));
        Map<String, Object> method = (Map<String, Object>) order.get("shipping_method");
        assertEquals("1", method.get("id"));
        Map<String, Object> slot = (Map<String, Object>) method.get("selected_delivery_slot");
        // Today is taken in the Europe/Paris zone rather than the JVM default, so the expected
        // date does not depend on the machine's time zone.
        assertEquals(LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(2).toString(), slot.get("date"));
        assertEquals("19:00", slot.get("start_time"));
        assertEquals("SUSHI10", order.get("promo_code"));
        assertEquals("Ring twice", order.get("customer_note"));
        assertEquals(true, order.get("ready_to_pay"));
        assertEquals(ReadyToPayState.READY_TO_PAY, checkout.readyToPayState());
        // The promotion line must show the server's discount as formatted by euros with a minus
        // sign; a discount of 2.5, for example, gives "-2,50 €".
        assertEquals("-" + CheckoutScreen.euros(order.get("discount")), checkout.text(R.id.view_order_promotion_container, R.id.view_tv_right_text));
        // The total is checked against a fixed amount, with the discount and the 4,90 € delivery
        // already applied.
        assertEquals("22,00 €", checkout.text(R.id.view_order_total_container, R.id.view_tv_right_text));
    }
}
