package bpm.sushibox.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Pickup in the fast checkout: the order keeps the different billing address given for the
 * invoice, and picking up shows the shop's place and the pickup form (company).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h5000dp")
public class FastCheckoutPickupTest {

    @Test
    @SuppressWarnings("unchecked")
    public void pickupOrderTakesTheDifferentBillingAddress() {
        StandInServer server = ShopTestSupport.freshServer();
        // Must be set before openFromBag, since the checkout reads it when it opens.
        server.setFastCheckoutEnabled(true);
        CheckoutScreen checkout = CheckoutScreen.openFromBag(server, "701", 2);
        // The details block is located by its view class, and typing is scoped to it so its field
        // ids do not match a same-id field in another block.
        View details = checkout.block(CommerceFastCheckoutUserDetailsFormView.class);
        CheckoutScreen.type(details, R.id.view_tv_firstname_field, "Ada");
        CheckoutScreen.type(details, R.id.view_tv_lastname_field, "Lovelace");
        CheckoutScreen.type(details, R.id.view_tv_email_field, "ada@example.org");
        CheckoutScreen.type(details, R.id.view_tv_phonenumber_field, "0612345678");
        checkout.type(R.id.view_userform_shipping, R.id.view_tv_address_field, "3 rue Royale");
        checkout.type(R.id.view_userform_shipping, R.id.view_tv_zipcode_field, "75008");
        checkout.type(R.id.view_userform_shipping, R.id.view_tv_city_field, "Paris");
        checkout.settle();

        // The invoice goes to another address
        checkout.toggle(Languages.getCommerceCheckoutBillDifferent());
        checkout.settle();
        View billing = checkout.activity.findViewById(R.id.view_userform_billing);
        // The billing form's name fields use other ids than the details form's.
        CheckoutScreen.type(billing, R.id.view_edt_first_name, "Charles");
        CheckoutScreen.type(billing, R.id.view_edt_last_name, "Babbage");
        CheckoutScreen.type(billing, R.id.view_tv_address_field, "1 place du Louvre");
        CheckoutScreen.type(billing, R.id.view_tv_zipcode_field, "75001");
        CheckoutScreen.type(billing, R.id.view_tv_city_field, "Paris");
        checkout.settle();

        // Kept as a reference so its visibility can be checked before and after pickup is chosen;
        // it starts hidden.
        View pickupForm = checkout.block(CommerceFastCheckoutPickupMandatoryFormView.class).findViewById(R.id.view_mandatory_container);
        assertFalse(pickupForm.isShown());
        checkout.tap("Pickup at the shop");
        checkout.settle();
        // The shop's place and the pickup form show
        ShopTestSupport.waitForText(checkout.activity, "Sushibox (Free)\n12 rue de la Paix\n75002 Paris");
        assertTrue(pickupForm.isShown());
        checkout.type(R.id.view_tv_company_mandatory_field, "Analytical Engines");
        checkout.settle();
        checkout.tap("Test payment");
        checkout.toggle(checkout.text(R.id.view_accept_order_terms, R.id.view_tv_text));
        checkout.settle();

        Map<String, Object> order = CheckoutScreen.serverOrder(server);
        // The order's method id must be "2", the one chosen by tapping pickup.
        assertEquals("2", ((Map<String, Object>) order.get("shipping_method")).get("id"));
        assertEquals("Analytical Engines", order.get("company"));
        // True because the billing address given differs from the shipping address.
        assertEquals(true, order.get("shipping_differs_from_billing"));
        Map<String, Object> billingAddress = (Map<String, Object>) order.get("billing_address");
        assertEquals("Charles", billingAddress.get("first_name"));
        assertEquals("1 place du Louvre", billingAddress.get("street"));
        // A delta of 0 makes the zero shipping cost an exact match.
        assertEquals(0.0, ((Number) order.get("shipping_cost")).doubleValue(), 0);
        assertEquals(true, order.get("ready_to_pay"));
        assertEquals(ReadyToPayState.READY_TO_PAY, checkout.readyToPayState());
    }
}
