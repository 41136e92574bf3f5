package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Buying a past order again adds its items to the customer's bag, next to what the bag already
 * held, and the bag section then opened shows that bag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class BagRepeatOrderTest {

    /**
     * The same email signs up and owns the paid order, and this is what ties the order to the
     * logged-in customer.
     */
    private static final String EMAIL = "kim@sushi.example";

    @Test
    public void buyingAnOrderAgainAddsItsItemsToTheBag() {
        StandInServer server = ShopTestSupport.freshServer();
        // This line is put in under the device id before sign-up, yet the expected bag below is
        // read under the customer's id and still holds it.
        server.putInBag(StatsManager.getDeviceUdid(), "201", 1);
        HomeRootActivity home = BagTestSupport.start("profile");
        signUp(home);
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("first_name", "Kim");
        address.put("last_name", "Sato");
        address.put("street", "3 rue Oberkampf");
        address.put("zipcode", "75011");
        address.put("city", "Paris");
        address.put("country", "FR");
        Map<String, Integer> ordered = new LinkedHashMap<>();
        ordered.put("101", 2);
        ordered.put("401", 1);
        String orderId = server.addPaidOrder(EMAIL, ordered, address, "");

        ProfileOrderDetailActivity.startActivity(home, "profile", orderId, false);
        // Robolectric only records started activities, so the detail screen is built from the
        // intent that the call above queued.
        ProfileOrderDetailActivity detail = Robolectric.buildActivity(ProfileOrderDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShopTestSupport.waitForText(detail, Languages.getCommerceOrdersBuyAgain());
        ShopTestSupport.clickText(detail, Languages.getCommerceOrdersBuyAgain());

        String customerId = (String) server.getCustomer(EMAIL).get("id");
        Map<String, Integer> expected = new LinkedHashMap<>();
        expected.put("201", 1);
        expected.put("101", 2);
        expected.put("401", 1);
        // Map.equals ignores insertion order, so the expected map's order carries no meaning. The
        // map holds the earlier 201 at 1 plus the order's 101 at 2 and 401 at 1.
        ShopTestSupport.waitFor("the order's items in the bag", () -> server.getBagQuantities(customerId).equals(expected));
        // The peek leaves the intent queued, so the next line can still take it off and build the
        // bag screen from it.
        ShopTestSupport.waitFor("the bag section opened", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        HomeRootActivity bag = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        assertEquals("bag", bag.getCurrentSectionId());
        ShopTestSupport.waitForText(bag, "California roll");
        // The maki row shows the order's 2, and the tuna row shows the 1 the bag held before the
        // order was added.
        assertEquals("2", BagTestSupport.row(bag, "Salmon maki").mTvQuantity.getText().toString());
        assertEquals("1", BagTestSupport.row(bag, "Spicy tuna roll").mTvQuantity.getText().toString());
    }

    /** Signs up from the logged-out profile section. */
    private static void signUp(HomeRootActivity home) {
        // The click waits until the sign-up button is in the profile's view tree.
        ShopTestSupport.waitFor("the profile's sign-up button", () -> home.findViewById(R.id.login_signup_button) != null);
        home.findViewById(R.id.login_signup_button).performClick();
        LoginOrSignupV2Activity signup = Robolectric.buildActivity(LoginOrSignupV2Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((GBMatEditText) signup.findViewById(R.id.login_login_edit)).setText(EMAIL);
        ((GBMatEditText) signup.findViewById(R.id.login_password_edit)).setText("sesame-123");
        ((CheckBox) signup.findViewById(R.id.signup_terms_checkbox)).setChecked(true);
        signup.findViewById(R.id.login_login_or_register_button).performClick();
        // The helper returns only once the user manager reports a login, so the caller can then
        // act as the signed-up customer.
        ShopTestSupport.waitFor("the sign-up", () -> GBApiUserManager.instance().isLoggedIn());
    }
}
