package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.data.GBGooglePayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Google Pay is never ready here: the bag's Google Pay button stays hidden and the checkout leaves
 * Google Pay out even when the shop offers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class GooglePayTest {

    @Test
    public void googlePayIsNeverOffered() {
        StandInServer server = ShopTestSupport.freshServer();
        // The shop offers Google Pay and the test payment; only the test payment may show.
        server.setPaymentServices("gpay", "sandbox");

        PaymentSteps steps = PaymentSteps.readyToPay(server);

        // assertFalse unboxes the Boolean, so a value that was never posted fails with a
        // NullPointerException.
        assertFalse(GBGooglePayManager.getInstance().getIsReadyToPayLiveData().getValue());
        assertEquals(View.GONE, steps.home.findViewById(bpm.sushibox.R.id.btn_gpay).getVisibility());
        // The sandbox service shows as "Test payment"; Google Pay leaves no entry.
        assertEquals(Collections.singletonList("Test payment"), steps.paymentMethodsShown());
    }
}
