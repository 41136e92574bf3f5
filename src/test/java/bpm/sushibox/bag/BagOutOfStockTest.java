/*
 * Fills the device's bag with two salmon maki and one green tea whose variant is sold out, then
 * starts the app on the bag section. The tea line is marked out of stock and left out of the
 * subtotal and the count, while checkout stays enabled. Deleting the maki leaves only the sold-out
 * tea, which changes the banner and disables checkout.
 */
package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * A line whose variant sold out stays in the bag marked out of stock, left out of the count and
 * the subtotal; checkout stays possible until every line is out of stock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BagOutOfStockTest {

    @Test
    public void soldOutLinesAreLeftOutAndAlone() {
        StandInServer server = ShopTestSupport.freshServer();
        String udid = StatsManager.getDeviceUdid();
        // Two maki at 5,50 each give the 11,00 subtotal expected below.
        server.putInBag(udid, "101", 2);
        // A matcha green tea, sold out since
        server.putInBag(udid, "504", 1);
        HomeRootActivity home = BagTestSupport.start("bag");

        ShopTestSupport.waitForText(home, "Some items in your bag are out of stock.");
        BagListItemView tea = BagTestSupport.row(home, "Green tea");
        // The sold-out line stays listed, carrying its own out-of-stock label.
        assertEquals("Out of stock", tea.mTvOutOfStock.getText().toString());
        List<String> texts = ShopTestSupport.screenTexts(home);
        // The subtotal is 2 × 5,50 = 11,00, with nothing for the tea.
        assertEquals("11,00 €", texts.get(texts.indexOf("Subtotal") + 1));
        // The count is the maki's 2 alone; with the tea it would be 3.
        assertEquals(2, GBCommerceModuleManager.getInstance().getBridgeImplementation().getBagModule().getBagVariantsCount());
        // Checkout stays possible while at least one line is in stock.
        assertTrue(home.findViewById(R.id.btn_checkout).isEnabled());

        BagListItemView maki = BagTestSupport.row(home, "Salmon maki");
        BagTestSupport.swipeLeft(home, maki.mSwipeRevealLayout);
        maki.mDeleteContainer.performClick();
        // Only the tea remains on the server once the maki line is deleted.
        ShopTestSupport.waitFor("the maki out of the server's bag", () -> server.getBagQuantities(udid).equals(Map.of("504", 1)));
        ShopTestSupport.waitForText(home, "Every item in your bag is out of stock.");
        // With every line out of stock, the checkout button is disabled.
        assertFalse(home.findViewById(R.id.btn_checkout).isEnabled());
    }
}
