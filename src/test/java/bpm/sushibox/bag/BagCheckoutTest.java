/*
 * Puts two of variant 401 in the device's bag on the server, starts the app on the bag section,
 * clicks the checkout button and checks the started intent. Robolectric only records the intent,
 * so the test then builds CommerceCheckoutActivity from it. Setting that activity up makes it
 * create an order on the server, and the order's items are read back from the server's map form.
 */
package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The bag's checkout button opens the checkout of the bag's section, which orders the bag's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class BagCheckoutTest {

    @Test
    public void checkoutButtonOpensTheCheckoutOfTheBag() {
        StandInServer server = ShopTestSupport.freshServer();
        // No user is logged in, so the bag is keyed by the device's udid.
        server.putInBag(StatsManager.getDeviceUdid(), "401", 2);
        HomeRootActivity home = BagTestSupport.start("bag");
        // Waiting for the line makes sure the bag has loaded before the button is clicked.
        ShopTestSupport.waitForText(home, "California roll");

        home.findViewById(R.id.btn_checkout).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CommerceCheckoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bag", intent.getStringExtra("sectionId"));
        // Building the activity from the recorded intent runs its lifecycle, which is what sends
        // the order.
        Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup();
        // Orders start empty on a fresh server, so a count of one means this checkout created
        // exactly one order.
        ShopTestSupport.waitFor("the checkout's order", () -> server.getOrders().size() == 1);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items = (List<Map<String, Object>>) server.getOrders().get(0).get("items");
        assertEquals(1, items.size());
        assertEquals("401", items.get(0).get("id"));
        // Going through Number accepts whichever numeric type the server stored for the quantity.
        assertEquals(2, ((Number) items.get(0).get("quantity")).intValue());
    }
}
