package bpm.sushibox.browse;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.services.CommercePreloadService;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The commerce cache: the preload service the start launches fills it with the catalog sections,
 * so a catalog list opens from it while the shop can't be reached, until the cache is cleared.
 * Each test opens its own section (the tests share the app's in-memory lists).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void preloadAtStartLetsACatalogListOpenWithTheNetworkDown() {
        StandInServer server = ShopTestSupport.freshServer();
        // Starting on "tos" leaves the catalog sections unopened, so the list opened later comes
        // from what the preload stored.
        HomeRootActivity home = BrowseTestSupport.startOn("tos").get();
        runPreloadService();

        // Going offline only after the preload means the list can only be filled from the cache.
        server.setOffline(true);
        RecyclerView list = openCatalog(home, "shop_spicy");
        // The cache holds the section's 3 products.
        ShopTestSupport.waitFor("the cached products", () -> list.getAdapter().getItemCount() == 3);
        ShopTestSupport.waitForText(home, "Chili edamame");
    }

    @Test
    public void clearCacheEmptiesTheCommerceCache() {
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity home = BrowseTestSupport.startOn("tos").get();
        runPreloadService();

        // The cache is cleared before going offline. Reversed, nothing would be left to show that
        // the clear emptied it.
        GBCommerceModuleManager.getInstance().getBridgeImplementation().clearCache();
        server.setOffline(true);
        // This test opens another section than the previous test, because the in-memory lists are
        // shared.
        RecyclerView list = openCatalog(home, "shop_grid");
        // A count of 0 is also the initial state, so the test waits for the requests to end and
        // then reads the count once.
        BrowseTestSupport.waitForBackgroundWork();
        ShopTestSupport.idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Runs the preload service the start launched, until its requests are done. */
    private static void runPreloadService() {
        // getNextStartedService removes the intent from the queue. Robolectric runs no service
        // itself, so this one is built from the intent.
        Intent preload = application().getNextStartedService();
        assertEquals(CommercePreloadService.class.getName(), preload.getComponent().getClassName());
        // create() alone is enough to run the preload's requests.
        Robolectric.buildService(CommercePreloadService.class, preload).create();
        BrowseTestSupport.waitForBackgroundWork();
    }

    private static RecyclerView openCatalog(HomeRootActivity home, String sectionId) {
        ViewGroup bar = home.findViewById(bpm.sushibox.R.id.root_navigation_bar);
        // The navigation bar's buttons are tagged with their section ids.
        bar.findViewWithTag(sectionId).performClick();
        ShopTestSupport.idle();
        return BrowseTestSupport.find(home.getWindow().getDecorView(), GBRecyclerView.class);
    }

    private static org.robolectric.shadows.ShadowApplication application() {
        Application application = RuntimeEnvironment.getApplication();
        return shadowOf(application);
    }
}
