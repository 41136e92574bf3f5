package bpm.sushibox.catalog;

import static org.junit.Assert.assertNull;

import android.view.View;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Quick buy of a product without options: it goes to the bag at once, without the popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class QuickBuyWithoutOptionsTest {

    /**
     * The first card of the list, so no scroll is needed to reach it.
     */
    private static final int CALIFORNIA_ROLL_ROW = 0;

    @Test
    public void aProductWithoutOptionsIsAddedAtOnceWithoutPopup() {
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity home = QuickBuyTest.openCards();

        View button = QuickBuyTest.quickBuyButton(home, CALIFORNIA_ROLL_ROW);
        ShopTestSupport.waitFor("the bag loaded", () -> button.isEnabled());
        button.performClick();
        ShopTestSupport.idle();

        // Right after the click has been processed, no popup fragment may be registered under the
        // quick-buy tag.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(QuickBuyPopupFragment.Companion.getTAG()));
        String udid = StatsManager.getDeviceUdid();
        // Exactly one bag line, "401" with quantity 1; any extra line fails the wait.
        ShopTestSupport.waitFor("a California roll in the bag", () -> Map.of("401", 1).equals(server.getBagQuantities(udid)));
        // Waits until the button is enabled again after the add.
        ShopTestSupport.waitFor("the button back", () -> button.isEnabled());
    }
}
