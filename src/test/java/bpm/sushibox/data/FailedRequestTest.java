package bpm.sushibox.data;

import static org.junit.Assert.assertFalse;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.module.GBCommerceModuleBridge;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Failed requests still reach their listener, as a failure: an error status from the server, or
 * no answer at all.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedRequestTest {

    @Test
    public void infosOfAShopTheServerDoesNotKnowArePostedAsNull() {
        ShopTestSupport.freshServer();
        Robolectric.buildActivity(HomeRootActivity.class).setup();
        // Observed forever, so every posted value, null included, is kept in order in the list.
        MutableLiveData<GBCommerceBaseInfos> infos = new MutableLiveData<>();
        List<GBCommerceBaseInfos> posted = new ArrayList<>();
        infos.observeForever(posted::add);

        GBCommerceModuleBridge bridge = (GBCommerceModuleBridge) GBCommerceModuleManager.getInstance().getBridgeImplementation();
        bridge.loadCommerceInfos("closed_shop", infos);

        // Success is a null among the posted values, which shows the failure still reached the
        // LiveData.
        ShopTestSupport.waitFor("null posted for the failure", () -> posted.contains(null));
    }

    @Test
    public void aBagRequestTheServerNeverAnswersEndsAsAFailure() {
        StandInServer server = ShopTestSupport.freshServer();
        Robolectric.buildActivity(HomeRootActivity.class).setup();
        // Going offline after the start lets the start's own requests succeed; only the next
        // request gets no answer.
        server.setOffline(true);

        assertFalse(DataTestSupport.requestBag().isSuccess());
    }
}
