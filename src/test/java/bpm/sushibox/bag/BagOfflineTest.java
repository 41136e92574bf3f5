/*
 * Starts the app on a bag of two salmon maki, cuts the network and raises the quantity. The change
 * must stay on the device, shown faded and not sent. The network is cut on two sides: the shadow
 * ConnectivityManager reports no network and the server refuses requests. When the network is
 * restored, every registered network callback is told, and the app must start
 * CommerceOnConnectionService. Robolectric only records that start, so the test builds and runs
 * the service itself and then expects the server to hold 3 and the line to show as sent.
 */
package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.obvizo.v2.commerce.core.services.CommerceOnConnectionService;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A quantity changed while the network is down stays in the app's bag, marked as not sent; when
 * the network comes back the app starts the module's connection service, which sends it to the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BagOfflineTest {

    @Test
    public void quantityChangedOfflineIsSentWhenTheNetworkReturns() {
        StandInServer server = ShopTestSupport.freshServer();
        String udid = StatsManager.getDeviceUdid();
        server.putInBag(udid, "101", 2);
        HomeRootActivity home = BagTestSupport.start("bag");
        ShopTestSupport.waitForText(home, "Salmon maki");

        // The device loses its network: nothing reaches the server any more
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network and its info are kept so that the same ones can be restored later.
        Network network = connectivity.getActiveNetwork();
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.setOffline(true);
        // Each callback the app registered is told the network was lost, as the platform would do.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        BagTestSupport.row(home, "Salmon maki").mBtnPlusView.performClick();
        // An alpha below 1 is how the line marks a change that was not sent.
        ShopTestSupport.waitFor("the change kept offline", () -> BagTestSupport.row(home, "Salmon maki").getAlpha() < 1f);
        assertEquals("3", BagTestSupport.row(home, "Salmon maki").mTvQuantity.getText().toString());
        // The server still holds 2, so the 3 shown exists only on the device.
        assertEquals(Integer.valueOf(2), server.getBagQuantities(udid).get("101"));

        // The network is back: the app starts the module's connection service
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(connectivity).setActiveNetworkInfo(networkInfo);
        server.setOffline(false);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // Running pending work lets the app react to the callbacks and start its service before
        // the check.
        ShopTestSupport.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CommerceOnConnectionService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 stand for a plain first start command.
        Robolectric.buildService(CommerceOnConnectionService.class, started).create().startCommand(0, 1);

        ShopTestSupport.waitFor("3 salmon maki in the server's bag", () -> server.getBagQuantities(udid).get("101") == 3);
        // An alpha back at 1 means the line now matches the server.
        ShopTestSupport.waitFor("the line shown as sent", () -> BagTestSupport.row(home, "Salmon maki").getAlpha() == 1f);
        assertEquals("3", BagTestSupport.row(home, "Salmon maki").mTvQuantity.getText().toString());
    }
}
