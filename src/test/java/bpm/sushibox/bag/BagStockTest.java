package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.util.Map;

/**
 * A bag line above what the stock can deliver (the stock fell since it was added) is brought
 * back to the stock on the server, with the bag's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BagStockTest {

    @Test
    public void aQuantityAboveTheStockIsCutWithAMessage() {
        StandInServer server = ShopTestSupport.freshServer();
        String udid = StatsManager.getDeviceUdid();
        // 8 mochi in the bag, but only 5 left since
        server.putInBag(udid, "803", 8);
        HomeRootActivity home = BagTestSupport.start("bag");

        // The message shows the bag was cut down, not emptied. The server then holds the stock's
        // quantity.
        ShopTestSupport.waitForText(home, "The quantity of an item was adjusted to the available stock.");
        // The quantity goes from 8 down to the 5 in stock. If the line is missing, get returns
        // null, and comparing with == 5 unboxes it and throws.
        ShopTestSupport.waitFor("5 mochi in the server's bag", () -> server.getBagQuantities(udid).get("803") == 5);
        assertEquals("5", BagTestSupport.row(home, "Mochi box").mTvQuantity.getText().toString());
    }
}
