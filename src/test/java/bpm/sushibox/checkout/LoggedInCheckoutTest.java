package bpm.sushibox.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Classic checkout of a customer who logs in from it: the saved addresses and cards are offered
 * through the checkout's customer screens, where a new address is added and chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class LoggedInCheckoutTest {

    /**
     * Shared by the seeded customer, the login form and the order check, so all three refer to the
     * same account.
     */
    private static final String EMAIL = "ada@example.org";

    @Test
    @SuppressWarnings("unchecked")
    public void customerPicksSavedAndNewAddressesAndASavedCard() {
        StandInServer server = ShopTestSupport.freshServer();
        // The password is the one typed into the login form later; the first address given is the
        // one expected as the default after login.
        server.addCustomer(EMAIL, "sesame-123", "Ada", "Lovelace", "0612345678",
                address("3 rue Royale", "75008"), address("8 quai Voltaire", "75007"));
        // The brand and last digits show up in the card label the screen displays, with the brand
        // in capitals, as in "VISA •••• 4242".
        server.addCard(EMAIL, "visa", "4242", 12, 2030);
        server.addCard(EMAIL, "mastercard", "5555", 6, 2031);
        CheckoutScreen checkout = CheckoutScreen.openFromBag(server, "101", 2, "401", 1);

        checkout.tap(Languages.getCommerceCheckoutAccountQuestion());
        // The login screen is built from the intent that the account tap recorded on the checkout.
        LoginOrSignupV2Activity login = Robolectric.buildActivity(LoginOrSignupV2Activity.class,
                shadowOf(checkout.activity).getNextStartedActivity()).setup().get();
        ((GBMatEditText) login.findViewById(R.id.login_login_edit)).setText(EMAIL);
        ((GBMatEditText) login.findViewById(R.id.login_password_edit)).setText("sesame-123");
        login.findViewById(R.id.login_login_or_register_button).performClick();
        // Login completes asynchronously, so the test polls the user manager's logged-in flag
        // before settling the checkout.
        ShopTestSupport.waitFor("the login", () -> GBApiUserManager.instance().isLoggedIn());
        checkout.settle();
        // The order takes the customer's default address and card
        ShopTestSupport.waitForText(checkout.activity, "3 rue Royale");
        ShopTestSupport.waitForText(checkout.activity, "VISA •••• 4242");
        // After login the server's order carries the customer's e-mail, so the order is tied to
        // the account.
        assertEquals(EMAIL, CheckoutScreen.serverOrder(server).get("email"));

        // The addresses screen offers both saved addresses and takes a new one
        checkout.tap(Languages.getModify());
        // The for-result record keeps the request intent, which returnResult needs to deliver the
        // answer to the checkout.
        ShadowActivity.IntentForResult addressesRequest = shadowOf(checkout.activity).getNextStartedActivityForResult();
        // Kept as a controller, not just an activity, so its lifecycle can be driven again after
        // the form closes.
        ActivityController<CommerceCheckoutCustomerActivity> addresses = Robolectric.buildActivity(CommerceCheckoutCustomerActivity.class, addressesRequest.intent).setup();
        ShopTestSupport.waitForText(addresses.get(), "8 quai Voltaire");
        CheckoutScreen.tap(addresses.get(), Languages.getCommerceCheckoutAddAddress());
        ProfileActionScreenActivity form = Robolectric.buildActivity(ProfileActionScreenActivity.class,
                shadowOf(addresses.get()).getNextStartedActivity()).setup().get();
        CheckoutScreen.type(form.getWindow().getDecorView(), R.id.profile_add_address_firstname_field, "Ada");
        CheckoutScreen.type(form.getWindow().getDecorView(), R.id.profile_add_address_lastname_field, "Lovelace");
        CheckoutScreen.type(form.getWindow().getDecorView(), R.id.profile_add_address_address_field, "12 rue Oberkampf");
        CheckoutScreen.type(form.getWindow().getDecorView(), R.id.profile_add_address_city_field, "Paris");
        // The zip code is typed only after the country dropdown shows France; the state is then
        // awaited rather than picked by hand.
        ShopTestSupport.waitFor("the countries", () -> "France".equals(((GBProfileDropdown) form.findViewById(R.id.profile_add_address_country_field)).getFieldData()));
        CheckoutScreen.type(form.getWindow().getDecorView(), R.id.profile_add_address_zipcode_field, "75011");
        ShopTestSupport.waitFor("the guessed state", () -> "Île-de-France".equals(((GBProfileDropdown) form.findViewById(R.id.profile_add_address_state_field)).getFieldData()));
        form.findViewById(R.id.profile_add_address_save_button).performClick();
        // The form finishing is taken as the sign that the new address was saved.
        ShopTestSupport.waitFor("the new address", form::isFinishing);
        // Cycling the addresses screen through pause, stop, restart and resume mimics returning to
        // it from the form, after which the new address is expected in its list.
        addresses.pause().stop().restart().resume();
        ShopTestSupport.waitForText(addresses.get(), "12 rue Oberkampf");
        // Tapping the new address should pick it and close the screen, which returnResult asserts
        // through isFinishing.
        CheckoutScreen.tapContaining(addresses.get(), "12 rue Oberkampf");
        returnResult(checkout, addressesRequest, addresses.get());

        // The cards screen offers both saved cards
        CheckoutScreen.tapWithin(checkout.block(CommerceCheckoutPaymentContainer.class), Languages.getModify());
        ShadowActivity.IntentForResult cardsRequest = shadowOf(checkout.activity).getNextStartedActivityForResult();
        CommerceCheckoutCustomerActivity cards = Robolectric.buildActivity(CommerceCheckoutCustomerActivity.class, cardsRequest.intent).setup().get();
        ShopTestSupport.waitForText(cards, "VISA •••• 4242");
        // The non-default card is chosen, so the label check below proves the switch happened.
        CheckoutScreen.tapContaining(cards, "MASTERCARD •••• 5555");
        returnResult(checkout, cardsRequest, cards);

        ShopTestSupport.waitForText(checkout.activity, "MASTERCARD •••• 5555");
        Map<String, Object> order = CheckoutScreen.serverOrder(server);
        Map<String, Object> shipping = (Map<String, Object>) order.get("shipping_address");
        assertEquals("12 rue Oberkampf", shipping.get("street"));
        // The order must reference the chosen address by its id, not only copy its street.
        assertEquals(shipping.get("id"), order.get("shipping_address_id"));
        // Two seeded addresses plus the one added on the form give 3 in the customer's account on
        // the server.
        assertEquals(3, ((List<Object>) ((Map<String, Object>) server.getCustomer(EMAIL).get("customer")).get("addresses")).size());
        assertEquals(true, order.get("ready_to_pay"));
        assertEquals(ReadyToPayState.READY_TO_PAY, checkout.readyToPayState());
    }

    /**
     * Builds a saved address for Ada in Paris, France; only the street and zip code vary between
     * calls.
     */
    private static Map<String, Object> address(String street, String zipcode) {
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("first_name", "Ada");
        address.put("last_name", "Lovelace");
        address.put("street", street);
        address.put("zipcode", zipcode);
        address.put("city", "Paris");
        address.put("country", "FR");
        return address;
    }

    /** The customer screen closed with its result, which goes back to the checkout. */
    private static void returnResult(CheckoutScreen checkout, ShadowActivity.IntentForResult request, Activity screen) {
        // The screen must have closed itself, which shows a choice was made, before its result is
        // passed on.
        assertTrue(screen.isFinishing());
        // Passes the screen's result code and intent to the checkout, as Android would when the
        // started screen returns.
        shadowOf(checkout.activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the checkout process the returned choice before the caller checks it.
        checkout.settle();
    }
}
