package bpm.sushibox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.module.GBCommerceModuleBridge;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shop's infos, as the module bridge loads them for the app core (loadCommerceInfos, through
 * CatalogAPIManager.getCommerceInfos).
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceInfosTest {

    @Test
    public void theBridgeLoadsTheShopsInfos() {
        StandInServer server = ShopTestSupport.freshServer();
        Robolectric.buildActivity(HomeRootActivity.class).setup();
        // Read from the server as it is now, not from a default
        server.setFastCheckoutEnabled(true);

        MutableLiveData<GBCommerceBaseInfos> infos = new MutableLiveData<>();
        // The bridge is reached through the module manager and cast to GBCommerceModuleBridge to
        // call loadCommerceInfos.
        GBCommerceModuleBridge bridge = (GBCommerceModuleBridge) GBCommerceModuleManager.getInstance().getBridgeImplementation();
        bridge.loadCommerceInfos(Settings.getWebzineid(), infos);

        // Fast checkout was switched on after the home screen had loaded, so the wait ends only
        // when the bridge has fetched the server's current state.
        ShopTestSupport.waitFor("the shop's infos", () -> infos.getValue() != null && infos.getValue().isFastCheckoutEnabled);
        assertEquals("Sushibox", infos.getValue().legal_name);
        assertEquals("EUR", infos.getValue().currency);
        assertTrue(infos.getValue().privacy_policy.contains("We keep your name"));
    }

    @Test
    public void anotherShopGetsNoneOfThisShopsCachedInfos() {
        ShopTestSupport.freshServer();
        Robolectric.buildActivity(HomeRootActivity.class).setup();
        // The wait ensures this shop's infos are already cached before the other shop id is
        // requested.
        ShopTestSupport.waitFor("this shop's infos", () -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);

        // A synchronized list is used because the callback can add to it while waitFor reads it on
        // the test thread.
        List<CommerceAPIResponse> answers = Collections.synchronizedList(new ArrayList<>());
        CatalogAPIManager.getCommerceInfos("closed_shop", answers::add);

        // Exactly one answer, a failure, must arrive: an extra answer drawn from this shop's
        // cached infos would make the size 2.
        ShopTestSupport.waitFor("the other shop's failure", () -> answers.stream().anyMatch(answer -> !answer.isSuccess()));
        assertEquals(1, answers.size());
    }
}
