/*
 * Two tests that each sign up fresh and then break the session on the server before opening a
 * profile screen that calls the API. In the first, the server expires its tokens, so loading the
 * cards must refresh the JWT and replay the request. The card's text proves the replay and a
 * changed saved JWT proves the refresh. In the second, the server is reset, the refresh fails, and
 * the app must log out on the device, close the screen and show the connect prompt on home.
 */
package bpm.sushibox.account;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An expired token is refreshed and the request replayed; a token the server no longer knows
 * can't be refreshed, and the user is logged out on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    /**
     * Both tests sign up and add data under this one address.
     */
    private static final String EMAIL = "sam@sushi.example";

    @Test
    public void expiredTokenIsRefreshedAndTheRequestReplayed() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, EMAIL);
        // The JWT is kept from before the expiry so that the refreshed one can be told apart.
        String token = GBApiUserManager.instance().getSavedJWT();
        // The card is stored before the tokens expire, so the card request is the one that meets
        // the expired token.
        server.addCard(EMAIL, "visa", "4242", 12, 2030);
        server.expireTokens();

        ProfileCustomerActivity cards = AccountSteps.openLink(home, Languages.getProfileMyCards(), ProfileCustomerActivity.class);
        // The card only shows if the request replayed after the refresh succeeded.
        ShopTestSupport.waitForText(cards, "VISA •••• 4242");
        assertTrue(GBApiUserManager.instance().isLoggedIn());
        assertNotEquals(token, GBApiUserManager.instance().getSavedJWT());
    }

    @Test
    public void refusedRefreshLogsTheUserOut() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, EMAIL);
        // Waiting for this label makes sure signing up has finished and the logged-in profile is
        // shown before the server is reset.
        ShopTestSupport.waitForText(home, Languages.getProfileMyInfo());
        // The server forgets every session (and the customer): the token can't be refreshed
        server.reset();

        ProfileCustomerActivity infos = AccountSteps.openLink(home, Languages.getProfileMyInfo(), ProfileCustomerActivity.class);
        // Logout and the closing of the screen happen asynchronously, so each is awaited rather
        // than asserted at once.
        ShopTestSupport.waitFor("the local logout", () -> !GBApiUserManager.instance().isLoggedIn());
        ShopTestSupport.waitFor("the infos screen to close", infos::isFinishing);
        AccountSteps.returnTo(home);
        ShopTestSupport.waitForText(home, Languages.getShopConnect());
    }
}
