/*
 * Opens the checkout from a bag of two California rolls (401) so the server stores a pending
 * order, then changes the bag: the 401 line goes to zero and one of variant 701 is added. A site
 * link to the bag carrying that order's id is opened, and the activity it starts is built from its
 * intent. That activity must bring the server's bag back to exactly the order's items and show the
 * bag section.
 */
package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.stats.StatsManager;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * A link to the bag naming a pending order (one the checkout opened and nobody paid) puts that
 * order's items back in the bag.
 */
@RunWith(RobolectricTestRunner.class)
public class BagRecoverOrderTest {

    @Test
    public void bagLinkWithAnOrderRecoversItsItems() {
        StandInServer server = ShopTestSupport.freshServer();
        String udid = StatsManager.getDeviceUdid();
        server.putInBag(udid, "401", 2);
        HomeRootActivity home = BagTestSupport.start("bag");
        ShopTestSupport.waitForText(home, "California roll");
        home.findViewById(R.id.btn_checkout).performClick();
        // Setting up the checkout activity is what creates the pending order on the server.
        Robolectric.buildActivity(CommerceCheckoutActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ShopTestSupport.waitFor("the checkout's order", () -> server.getOrders().size() == 1);
        // The order's id is read from the server and put into the link.
        String orderId = (String) server.getOrders().get(0).get("id");
        // The bag changes after the checkout was left
        server.putInBag(udid, "401", 0);
        server.putInBag(udid, "701", 1);

        HomeRootActivity linked = ShopTestSupport.openLink(GBLinksManager.getAppBaseURL() + "/bag?order_id=" + orderId);
        Intent intent = shadowOf(linked).getNextStartedActivity();
        // The link's activity only starts another activity, so the bag section is built from that
        // recorded intent.
        HomeRootActivity bag = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();

        // Exact equality means 401 is back at 2 and the 701 line is gone, not merged.
        ShopTestSupport.waitFor("the order's items back in the bag", () -> server.getBagQuantities(udid).equals(Map.of("401", 2)));
        ShopTestSupport.waitForText(bag, "California roll");
        // The activity opened on the bag section, not on some other section.
        assertEquals("bag", bag.getCurrentSectionId());
    }
}
