/*
 * Drives profile links through two entry points and checks which activity each one starts. The
 * entry points are navigation links built from a JSON object and site URLs built on the app's base
 * URL. The single test first runs every link while logged out and expects the login activity, then
 * signs up and runs them again expecting the profile activities. openNavigationLink and
 * openSiteLink fire a link, and nextScreen takes the next started intent off the Robolectric
 * shadow's queue. Each link is therefore read back by one nextScreen call, or a left-over intent
 * would be read by the next check.
 */
package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.users.activities.GBLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Links to the profile's screens and orders (navigation links of the settings and links of the
 * app's site) open the login first for a logged-out user, and the screen itself once logged in.
 */
// A tall screen, so that the whole order is on screen.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileLinksTest {

    /**
     * The order matters: the first four entries line up with the screens array of the logged-in
     * loop, and the last one, the push screen, is checked on its own because it opens a different
     * activity.
     */
    private static final String[] TYPES = {"GBLinkTypeScreenMyOrders", "GBLinkTypeScreenMyInfos",
            "GBLinkTypeScreenMyAddresses", "GBLinkTypeScreenMyCards", "GBLinkTypeScreenMyPush"};

    @Test
    public void profileLinksNeedALoggedInUser() throws JSONException {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        for (String type : TYPES) {
            openNavigationLink(home, type);
            // The link type is the assertion message, so a failure names the link that did not ask
            // for a login.
            assertEquals(type, GBLoginActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        }
        // Both the order list and a single order by id must send a logged-out user to the login
        // screen; only the started activity is checked here.
        for (String path : new String[]{"/profile/orders", "/profile/orders/1001"}) {
            assertEquals(path, GBLoginActivity.class.getName(), nextScreen(openSiteLink(path)).getComponent().getClassName());
        }

        // Signing up on the same home activity lets the same link types be replayed, now with a
        // logged-in user.
        AccountSteps.signUp(home, "sam@sushi.example");
        String[] screens = {"ORDERS", "INFOS", "ADDRESSES", "MYCARDS"};
        for (int i = 0; i < screens.length; i++) {
            openNavigationLink(home, TYPES[i]);
            Intent intent = nextScreen(home);
            assertEquals(ProfileCustomerActivity.class.getName(), intent.getComponent().getClassName());
            // The extra is serializable and is compared through String.valueOf, so its string form
            // must give exactly these names.
            assertEquals(screens[i], String.valueOf(intent.getSerializableExtra("screen_extra")));
        }
        openNavigationLink(home, "GBLinkTypeScreenMyPush");
        assertEquals(ProfileCustomerPushActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        // The same screens from links of the app's site, and an order by its id
        assertEquals("ADDRESSES", String.valueOf(nextScreen(openSiteLink("/profile/addresses")).getSerializableExtra("screen_extra")));
        assertEquals(ProfileCustomerPushActivity.class.getName(), nextScreen(openSiteLink("/profile/push")).getComponent().getClassName());
        // A paid order holding one of variant 401 is created only now, after signing up, and its
        // id is taken from the server to build the link.
        String orderId = server.addPaidOrder("sam@sushi.example", Collections.singletonMap("401", 1), AccountSteps.parisAddress(), "");
        ProfileOrderDetailActivity order = AccountSteps.follow(openSiteLink("/profile/orders/" + orderId), ProfileOrderDetailActivity.class);
        // The item's name showing on the detail screen proves the order was loaded by the id taken
        // from the link.
        ShopTestSupport.waitForText(order, "California roll");
    }

    /**
     * Paths are appended to the base URL as they are, so each one starts with a slash.
     */
    private static HomeRootActivity openSiteLink(String path) {
        return ShopTestSupport.openLink(GBLinksManager.getAppBaseURL() + path);
    }

    private static void openNavigationLink(HomeRootActivity home, String type) throws JSONException {
        // The JSON carries the profile section and the link type, the same fields a settings link
        // has.
        GBLinkNavigationController.openLinkNavigation(home, new GBLinkNavigation(new JSONObject().put("sectionid", "profile").put("type", type)), false);
        // Running pending work makes sure the started intent is recorded before nextScreen reads
        // it.
        ShopTestSupport.idle();
    }

    private static Intent nextScreen(HomeRootActivity home) {
        // getNextStartedActivity removes the intent from the queue, so two calls in a row return
        // two different starts.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A link that started nothing fails here with a clear assertion rather than later on a
        // null component.
        assertNotNull(intent);
        return intent;
    }
}
