package bpm.sushibox.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * Signing up during the classic checkout: the sign-up form a shop without guest orders requires
 * (the optional one is {@link CheckoutCreateAccountTest}: the shop's infos are read once a run).
 * Proceeding creates the customer, with the checkout's address, before the payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class CheckoutSignupTest {

    @Test
    public void shopWithoutGuestOrdersMakesTheShopperSignUp() {
        StandInServer server = freshStart();
        // Set before the checkout opens, so the screen it builds asks for the login and password
        // fields typed next.
        server.setGuestOrderEnabled(false);
        CheckoutScreen checkout = CheckoutScreen.openFromBag(server, "401", 2);
        checkout.type(R.id.view_et_login, "grace@example.org");
        checkout.type(R.id.view_et_password, "cobol-1959");
        fillAddressAndAccept(checkout, "Grace");

        checkout.tap(Languages.getCommerceCheckoutProceed());
        assertSignedUp(server, "grace@example.org", "Grace");
    }

    /** The stand-in at its seed and no one logged in (the tests share the app). */
    static StandInServer freshStart() {
        StandInServer server = ShopTestSupport.freshServer();
        // Logs out only when the commerce module is active and a user is logged in; otherwise
        // nothing is undone.
        if (GBCommerceModuleManager.getInstance().isModuleActivated() && GBApiUserManager.instance().isLoggedIn()) {
            GBApiUserManager.instance().doLocalLogout();
        }
        return server;
    }

    static void fillAddressAndAccept(CheckoutScreen checkout, String firstName) {
        int billing = R.id.view_userform_billing;
        checkout.type(billing, R.id.view_tv_address_field, "3 rue Royale");
        checkout.type(billing, R.id.view_tv_zipcode_field, "75008");
        checkout.type(billing, R.id.view_tv_city_field, "Paris");
        // Each settle waits at least 1.5 s, past the one-second delay of the form updates, so the
        // address reaches the checkout before the name and phone are typed.
        checkout.settle();
        checkout.type(billing, R.id.view_tv_firstname_field, firstName);
        checkout.type(billing, R.id.view_tv_lastname_field, "Hopper");
        checkout.type(billing, R.id.view_tv_phonenumber_field, "0612345678");
        checkout.settle();
        // Picks the payment method shown with the label "Test payment".
        checkout.tap("Test payment");
        // The terms check box is found through its own label, read from the terms block rather
        // than written out.
        checkout.toggle(checkout.text(R.id.view_accept_order_terms, R.id.view_tv_text));
        checkout.settle();
    }

    @SuppressWarnings("unchecked")
    static void assertSignedUp(StandInServer server, String email, String firstName) {
        ShopTestSupport.waitFor("the new customer", () -> server.getCustomer(email) != null);
        ShopTestSupport.waitFor("the login", () -> GBApiUserManager.instance().isLoggedIn());
        Map<String, Object> customer = (Map<String, Object>) server.getCustomer(email).get("customer");
        assertEquals(firstName, customer.get("first_name"));
        assertEquals("0612345678", customer.get("phone"));
        List<Map<String, Object>> addresses = (List<Map<String, Object>>) customer.get("addresses");
        // Exactly one address: the checkout's billing address, with the street typed in
        // fillAddressAndAccept.
        assertEquals(1, addresses.size());
        assertEquals("3 rue Royale", addresses.get(0).get("street"));
        // The order is then the customer's
        ShopTestSupport.waitFor("the order to be the customer's", () -> email.equals(CheckoutScreen.serverOrder(server).get("email")));
        // getCustomer must return null for an unknown email, so the earlier non-null wait means
        // something.
        assertNull(server.getCustomer("nobody@example.org"));
    }
}
