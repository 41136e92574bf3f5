package bpm.sushibox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBAppUser;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A login through the user manager: the token it gets is what the app's authenticated requests
 * (AuthJWTRequests) then carry, here the request for the customer's bag.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    @Test
    public void theLoginsTokenAuthenticatesTheCustomersBagRequest() {
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity home = DataTestSupport.startLoggedOut();
        // Waits until the start has its bag id, so the start is over before the device's bag gets
        // lines.
        ShopTestSupport.waitFor("the start's bag", () -> CommerceRepository.getInstance().getBagRepository().getBagId().getValue() != null);
        // Now in the device's bag (after the start, which offers the bag reminder for a full bag);
        // its lines join the customer's bag once the customer asks for it
        server.putInBag(StatsManager.getDeviceUdid(), "101", 2);
        DataTestSupport.signUp(home);
        // Logged out locally, so the login below gets its own token instead of reusing the
        // sign-up's session.
        GBApiCommerceUserManager.instance().doLocalLogout();

        DataTestSupport.logIn(home);

        assertTrue(GBApiCommerceUserManager.instance().isLoggedIn());
        assertEquals(DataTestSupport.EMAIL, GBAppUser.instance().getEmail());
        // The server gives a customer's bag only for the customer's own token
        CommerceAPIResponse<GBBag> bag = DataTestSupport.requestBag();
        assertTrue(bag.isSuccess());
        // One line of quantity 2: the device's line joined the customer's bag without being
        // doubled.
        assertEquals(1, bag.getDataResponse().getItems().size());
        assertEquals("101", bag.getDataResponse().getItems().get(0).getVariant().getId());
        assertEquals(2, bag.getDataResponse().getItems().get(0).getQuantity());
    }
}
