package bpm.sushibox.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.data.JWTokenManager;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.users.data.GBAppUser;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A request the server refuses for its token (AuthJWTRequests): the token is renewed (anonymous
 * or refreshed for the customer) and the request sent again; when the customer's session can't
 * be renewed, the app logs the customer out.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    @Test
    public void anExpiredDeviceTokenIsRenewedAndTheRequestReplayed() {
        StandInServer server = ShopTestSupport.freshServer();
        DataTestSupport.startLoggedOut();
        // This first request gets the app its token; the next line keeps that token to compare
        // later.
        assertTrue(DataTestSupport.requestBag().isSuccess());
        String expired = JWTokenManager.instance().getCurrentJwToken();
        // From here the server refuses the tokens it issued so far.
        server.expireTokens();

        assertTrue(DataTestSupport.requestBag().isSuccess());
        // A different current token shows it was renewed, and the successful answer shows the
        // request was sent again.
        assertNotEquals(expired, JWTokenManager.instance().getCurrentJwToken());
    }

    @Test
    public void anExpiredCustomerTokenIsRefreshedAndTheRequestReplayed() {
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity home = DataTestSupport.startLoggedOut();
        DataTestSupport.signUp(home);
        assertTrue(DataTestSupport.requestBag().isSuccess());
        String expired = JWTokenManager.instance().getCurrentJwToken();
        server.expireTokens();

        assertTrue(DataTestSupport.requestBag().isSuccess());
        assertNotEquals(expired, JWTokenManager.instance().getCurrentJwToken());
        // Still being logged in shows the customer's session was refreshed, not ended.
        assertTrue(GBApiCommerceUserManager.instance().isLoggedIn());
    }

    @Test
    public void aCustomerSessionTheServerNoLongerKnowsEndsInALocalLogout() {
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity home = DataTestSupport.startLoggedOut();
        DataTestSupport.signUp(home);
        // The server forgets every session (and account)
        server.reset();

        // The request fails because the session cannot be renewed against a server that no longer
        // knows the account.
        assertFalse(DataTestSupport.requestBag().isSuccess());
        assertFalse(GBApiCommerceUserManager.instance().isLoggedIn());
        // The local logout clears both the user manager's state and the stored app user.
        assertFalse(GBAppUser.instance().isValid());
    }
}
