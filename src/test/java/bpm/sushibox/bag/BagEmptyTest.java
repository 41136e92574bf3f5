/*
 * With a fresh server and nothing put in the device's bag, the bag section must show the empty
 * message while the list and the checkout buttons' container are both GONE.
 */
package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An empty bag shows the empty view, without list or checkout button.
 */
@RunWith(RobolectricTestRunner.class)
public class BagEmptyTest {

    @Test
    public void emptyBagShowsTheEmptyView() {
        ShopTestSupport.freshServer();
        HomeRootActivity home = BagTestSupport.start("bag");

        ShopTestSupport.waitForText(home, "Your bag is empty.");
        // GONE, not INVISIBLE, so the hidden views take no room on screen either.
        assertEquals(View.GONE, home.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_bag_buttons_container).getVisibility());
    }
}
