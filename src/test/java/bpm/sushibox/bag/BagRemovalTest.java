package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
 * The other ways out of the bag: the minus button past one item, and the delete buttons the Edit
 * mode shows on each row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BagRemovalTest {

    @Test
    public void minusPastOneAndEditModeDeleteRemoveLines() {
        StandInServer server = ShopTestSupport.freshServer();
        String udid = StatsManager.getDeviceUdid();
        // The maki's quantity of 2 is left alone by every removal in this test and is checked
        // again at the end.
        server.putInBag(udid, "101", 2);
        server.putInBag(udid, "201", 1);
        server.putInBag(udid, "401", 1);
        HomeRootActivity home = BagTestSupport.start("bag");
        ShopTestSupport.waitForText(home, "California roll");

        // The tuna line holds quantity 1, so a single minus tap takes it past one and removes the
        // whole line.
        BagTestSupport.row(home, "Spicy tuna roll").mBtnMinusView.performClick();
        ShopTestSupport.waitFor("the tuna roll out of the server's bag", () -> !server.getBagQuantities(udid).containsKey("201"));
        ShopTestSupport.waitFor("the tuna roll off the screen", () -> BagTestSupport.row(home, "Spicy tuna roll") == null);

        ShopTestSupport.clickText(home, "Edit");
        ShopTestSupport.waitForText(home, "OK");
        // The left delete area is expected to be visible only after Edit mode is on, which the
        // wait for the OK label confirms.
        View leftDelete = BagTestSupport.row(home, "California roll").mLeftDeleteContainer;
        assertEquals(View.VISIBLE, leftDelete.getVisibility());
        leftDelete.performClick();
        // Map.equals needs exactly this one entry, so the wait also proves that 401 went and that
        // 101 kept its 2.
        ShopTestSupport.waitFor("only the maki left in the server's bag", () -> server.getBagQuantities(udid).equals(Map.of("101", 2)));
        ShopTestSupport.waitFor("the california roll off the screen", () -> BagTestSupport.row(home, "California roll") == null);
        assertEquals("2", BagTestSupport.row(home, "Salmon maki").mTvQuantity.getText().toString());
    }

    @Test
    public void aRowRemovedBelowAnotherRemovedOneIsTheOneThatGoes() {
        StandInServer server = ShopTestSupport.freshServer();
        String udid = StatsManager.getDeviceUdid();
        for (String variant : new String[]{"101", "201", "401", "701"}) {
            server.putInBag(udid, variant, 1);
        }
        HomeRootActivity home = BagTestSupport.start("bag");
        ShopTestSupport.waitForText(home, "Matcha ice cream");

        // With every line at 1, each minus tap removes its line. The second tap comes after the
        // maki row has already gone, so the server must end with exactly the untouched 201 and
        // 701, and no neighbouring line may be removed instead.
        BagTestSupport.row(home, "Salmon maki").mBtnMinusView.performClick();
        ShopTestSupport.waitFor("the maki off the screen", () -> BagTestSupport.row(home, "Salmon maki") == null);
        BagTestSupport.row(home, "California roll").mBtnMinusView.performClick();
        ShopTestSupport.waitFor("the california roll out of the server's bag", () -> server.getBagQuantities(udid).equals(Map.of("201", 1, "701", 1)));
        ShopTestSupport.waitFor("the california roll off the screen", () -> BagTestSupport.row(home, "California roll") == null);
        assertEquals("1", BagTestSupport.row(home, "Matcha ice cream").mTvQuantity.getText().toString());
    }
}
