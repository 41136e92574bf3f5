package bpm.sushibox.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.services.CommerceOnConnectionService;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/**
 * The on-connection service: a bag change made while the device is off line is kept in the app,
 * and sent to the shop by the service the app starts once the device's network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class OnConnectionServiceTest {

    @Test
    public void bagChangeMadeOffLineReachesTheShopWhenTheNetworkIsBack() {
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity home = BrowseTestSupport.startOn("home_widgets").get();
        // The services the start launched are not the ones this test follows.
        while (application().getNextStartedService() != null) {
            continue;
        }
        RecyclerView widgets = BrowseTestSupport.find(home.getWindow().getDecorView(), GBRecyclerView.class);
        // Row 6 is tapped next, so the list must hold at least seven rows.
        ShopTestSupport.waitFor("the catalog widgets", () -> widgets.getAdapter().getItemCount() > 6);
        BrowseTestSupport.row(widgets, 6).performClick();
        Activity product = Robolectric.buildActivity(CatalogProductDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waiting for the product's description shows the detail screen has loaded before the
        // network is cut.
        ShopTestSupport.waitForText(product, "Tuna, chili mayo and cucumber.");

        setNetwork(server, false);
        BrowseTestSupport.tapText(product.getWindow().getDecorView(), "Add to bag");
        BrowseTestSupport.waitForBackgroundWork();
        ShopTestSupport.idle();
        // The server is offline, so nothing was sent and the device's bag there is still empty.
        assertTrue(server.getBagQuantities(StatsManager.getDeviceUdid()).isEmpty());

        setNetwork(server, true);
        Intent service = application().getNextStartedService();
        assertNotNull("no service started when the network came back", service);
        assertEquals(CommerceOnConnectionService.class.getName(), service.getComponent().getClassName());
        // Calling create alone does not deliver the start intent; startCommand, with flags 0 and
        // start id 1, runs it.
        Robolectric.buildService(CommerceOnConnectionService.class, service).create().startCommand(0, 1);
        // The singleton map requires exactly one line, 201 at quantity 1, and nothing else.
        ShopTestSupport.waitFor("the bag line on the shop's server",
                () -> server.getBagQuantities(StatsManager.getDeviceUdid()).equals(Collections.singletonMap("201", 1)));
    }

    /**
     * Takes the device's network down or brings it back, as the system tells the app: the shop's
     * servers can't be reached meanwhile.
     */
    private static void setNetwork(StandInServer server, boolean connected) {
        server.setOffline(!connected);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailedState = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The one connected flag picks both the state and the detailed state, so the two always
        // agree; the network type is Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Setting the network info alone notifies nobody, so each callback that the app registered
        // is called by hand.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (connected) {
                callback.onAvailable(connectivity.getActiveNetwork());
            } else {
                callback.onLost(connectivity.getActiveNetwork());
            }
        }
        ShopTestSupport.idle();
    }

    /**
     * The shadow application exposes the queue of services the app started.
     */
    private static org.robolectric.shadows.ShadowApplication application() {
        Application application = RuntimeEnvironment.getApplication();
        return shadowOf(application);
    }
}
