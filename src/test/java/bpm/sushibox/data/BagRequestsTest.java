/*
 * Starts the home screen against a fresh server, waits for the device's bag id to be known, then
 * adds a product through BagAPIManager. The add call answers through a callback that fills an
 * AtomicReference, which is polled. The answer and the server's stored quantities for the device's
 * bag are both checked.
 */
package bpm.sushibox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The device's bag: the start has the server make it (the app's first bag request, with the
 * anonymous token it asks for), then a product goes into it through BagAPIManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BagRequestsTest {

    @Test
    public void theBagIsCreatedAndAProductAdded() {
        StandInServer server = ShopTestSupport.freshServer();
        Robolectric.buildActivity(HomeRootActivity.class).setup();
        // Adding needs the device's bag to exist first, so the test waits until the repository
        // publishes a bag id.
        ShopTestSupport.waitFor("the device's bag", () -> CommerceRepository.getInstance().getBagRepository().getBagId().getValue() != null);

        // The callback fills this holder, which the test polls; an AtomicReference makes the value
        // visible whichever thread delivers the answer.
        AtomicReference<CommerceAPIResponse<GBBagVariant>> added = new AtomicReference<>();
        BagAPIManager.addToCart("101", 2, BagRequestType.PUT, added::set);

        ShopTestSupport.waitFor("the add-to-bag answer", () -> added.get() != null);
        assertTrue(added.get().isSuccess());
        assertEquals(2, added.get().getDataResponse().getQuantity());
        // Map.of equality means the device's bag on the server holds exactly one line: product 101
        // with quantity 2.
        assertEquals(Map.of("101", 2), server.getBagQuantities(StatsManager.getDeviceUdid()));
    }
}
