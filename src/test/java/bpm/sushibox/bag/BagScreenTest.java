package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;

import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bag section shows each line of the server's bag with its quantity and price, then the
 * subtotal; the bag module the rest of the app reads gives the same lines and count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BagScreenTest {

    @Test
    public void bagShowsItsLinesAndSubtotal() {
        StandInServer server = ShopTestSupport.freshServer();
        server.putInBag(StatsManager.getDeviceUdid(), "101", 2);
        server.putInBag(StatsManager.getDeviceUdid(), "201", 1);

        HomeRootActivity home = BagTestSupport.start("bag");

        ShopTestSupport.waitForText(home, "Subtotal");
        BagListItemView maki = BagTestSupport.row(home, "Salmon maki");
        assertEquals("2", maki.mTvQuantity.getText().toString());
        // The row price is the line total: 2 × 5,50 € = 11,00 €.
        assertEquals("11,00 €", BagTestSupport.price(maki));
        BagListItemView tuna = BagTestSupport.row(home, "Spicy tuna roll");
        assertEquals("1", tuna.mTvQuantity.getText().toString());
        assertEquals("7,20 €", BagTestSupport.price(tuna));
        // 2 × 5,50 + 7,20, the server's subtotal of the bag
        List<String> texts = ShopTestSupport.screenTexts(home);
        // The subtotal is read as the text shown right after the Subtotal label, in the order that
        // screenTexts returns.
        assertEquals("18,20 €", texts.get(texts.indexOf("Subtotal") + 1));

        ICommerceBagModule bagModule = GBCommerceModuleManager.getInstance().getBridgeImplementation().getBagModule();
        // The count adds up quantities, 2 + 1 = 3, rather than counting the two lines.
        assertEquals(3, bagModule.getBagVariantsCount());
        Map<String, Integer> lines = new HashMap<>();
        for (GBBagVariant line : bagModule.getLiveBagListVariants().getValue()) {
            lines.put(line.getVariant().id, line.getQuantity());
        }
        // Rebuilt as a map of variant id to quantity, the module's lines must equal the server's
        // map exactly, with no line missing or extra.
        assertEquals(server.getBagQuantities(StatsManager.getDeviceUdid()), lines);
    }
}
