package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Sign up from the profile section, log out, log in again: the stand-in holds the customer, the
 * section shows the logged-in profile, the bag follows the user, and logging out resets the
 * commerce module.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupLoginTest {

    @Test
    public void signUpLogOutAndLogInAgain() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        // Fetched once and kept across the logout. The counts later in the test are read through
        // this same object.
        ICommerceBagModule bag = GBCommerceModuleManager.getInstance().getBridgeImplementation().getBagModule();
        // The device's bag is filled only once the app holds a bag id.
        ShopTestSupport.waitFor("the device's bag", () -> CommerceRepository.getInstance().getBagRepository().getBagId().getValue() != null);
        // Two salmon maki in the device's bag before the shopper has an account
        server.putInBag(StatsManager.getInstance().getDeviceUdid(), "101", 2);

        AccountSteps.signUp(home, "sam@sushi.example");
        ShopTestSupport.waitForText(home, Languages.getProfileMyOrders());
        ShopTestSupport.waitForText(home, "sam@sushi.example");
        String customerId = (String) server.getCustomer("sam@sushi.example").get("id");
        // The device's bag became the customer's bag, and the app shows it
        ShopTestSupport.waitFor("the customer's bag", () -> bag.getBagVariantsCount() == 2);
        // An exact match: the device's two maki, and no other line.
        assertEquals(Collections.singletonMap("101", 2), server.getBagQuantities(customerId));

        // Logging out ends the session on the device: the module is reset (its repository
        // rebuilt) and the app starts again from its root
        Object repository = CommerceRepository.getInstance().getBagRepository();
        // The app starts again from its root, so the old home is replaced by the one returned.
        home = AccountSteps.logOut(home);
        assertNotSame(repository, CommerceRepository.getInstance().getBagRepository());
        ShopTestSupport.waitForText(home, Languages.getShopConnect());
        // Logged out, the app holds the device's own (now empty) bag again
        ShopTestSupport.waitFor("the device's bag", () -> bag.getBagVariantsCount() == 0);

        home.findViewById(R.id.login_login_button).performClick();
        LoginOrSignupV2Activity login = AccountSteps.follow(home, LoginOrSignupV2Activity.class);
        AccountSteps.type(login.getWindow().getDecorView(), R.id.login_login_edit, "sam@sushi.example");
        AccountSteps.type(login.getWindow().getDecorView(), R.id.login_password_edit, AccountSteps.PASSWORD);
        login.findViewById(R.id.login_login_or_register_button).performClick();
        // Returning home before the login screen closes would check a profile that is not yet
        // logged in.
        ShopTestSupport.waitFor("the login screen to close", login::isFinishing);
        AccountSteps.returnTo(home);
        ShopTestSupport.waitForText(home, "sam@sushi.example");
        // Logging in brings back the customer's bag, with its 2 maki.
        ShopTestSupport.waitFor("the customer's bag", () -> bag.getBagVariantsCount() == 2);
    }
}
