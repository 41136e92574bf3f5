/*
 * Starts the app on a bag of two salmon maki (101) and one spicy tuna roll (201). It raises the
 * maki's quantity with the plus button, then swipes the tuna line aside and clicks its delete
 * button. Each step is first awaited on the server's bag and then checked on screen, so it proves
 * the change went through the server.
 */
package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * Changing the bag from its screen: the quantity stepper and the swipe-to-delete reach the
 * server's bag and the screen follows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BagEditTest {

    @Test
    public void quantityAndRemovalReachTheServer() {
        StandInServer server = ShopTestSupport.freshServer();
        String udid = StatsManager.getDeviceUdid();
        server.putInBag(udid, "101", 2);
        server.putInBag(udid, "201", 1);
        HomeRootActivity home = BagTestSupport.start("bag");
        // The tuna roll is the second line, so waiting for it means both lines are drawn.
        ShopTestSupport.waitForText(home, "Spicy tuna roll");

        BagTestSupport.row(home, "Salmon maki").mBtnPlusView.performClick();
        // The quantity is unboxed for the comparison, so a line missing from the server's map
        // would throw instead of returning false.
        ShopTestSupport.waitFor("3 salmon maki in the server's bag", () -> server.getBagQuantities(udid).get("101") == 3);
        // 3 × 5,50, and the subtotal with the tuna roll's 7,20
        ShopTestSupport.waitForText(home, "23,70 €");
        assertEquals("3", BagTestSupport.row(home, "Salmon maki").mTvQuantity.getText().toString());
        assertEquals("16,50 €", BagTestSupport.price(BagTestSupport.row(home, "Salmon maki")));

        BagListItemView tuna = BagTestSupport.row(home, "Spicy tuna roll");
        // The swipe is simulated on the line's reveal layout, which holds the delete button under
        // the line.
        BagTestSupport.swipeLeft(home, tuna.mSwipeRevealLayout);
        // The row slid aside, uncovering its delete button
        assertTrue(tuna.mSwipeRevealLayout.getChildAt(1).getLeft() < 0);
        tuna.mDeleteContainer.performClick();
        // Equality with a one-entry map proves the tuna line was removed outright and the maki's
        // quantity of 3 was kept.
        ShopTestSupport.waitFor("the tuna roll out of the server's bag", () -> server.getBagQuantities(udid).equals(Map.of("101", 3)));
        ShopTestSupport.waitFor("the tuna roll off the screen", () -> BagTestSupport.row(home, "Spicy tuna roll") == null);
        List<String> texts = ShopTestSupport.screenTexts(home);
        // The subtotal is read as the text that follows its label in screen order: 3 × 5,50 =
        // 16,50 once the tuna roll is gone.
        assertEquals("16,50 €", texts.get(texts.indexOf("Subtotal") + 1));
    }
}
