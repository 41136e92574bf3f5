package bpm.sushibox.bag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the bag reminder stays away although the bag holds items: not over the bag section (that
 * start still counts as a display), and not again before the delay of the settings (24 hours).
 */
@RunWith(RobolectricTestRunner.class)
public class BagReminderRulesTest {

    @Test
    public void noReminderOverTheBagNorWithinTheDelay() {
        StandInServer server = ShopTestSupport.freshServer();
        server.putInBag(StatsManager.getDeviceUdid(), "101", 2);

        HomeRootActivity overBag = BagTestSupport.start("bag");
        ShopTestSupport.waitForText(overBag, "Salmon maki");
        assertNull(overBag.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG()));
        // Starting over the bag still counts as a display, so the last reminder is now.
        assertTrue(BagTestSupport.lastReminderHoursAgo() < 1);

        // 23 hours is still within the 24-hour delay.
        BagTestSupport.setLastReminderHoursAgo(23);
        HomeRootActivity home = BagTestSupport.start("home_widgets");
        // Lets the start and the reminder's checks finish before anything is checked.
        ShopTestSupport.idle();
        // The start had the bag with its item, and let the reminder's checks run
        assertFalse(CommerceRepository.getInstance().getBagRepository().getListBagVariants().getValue().isEmpty());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG()));
    }
}
