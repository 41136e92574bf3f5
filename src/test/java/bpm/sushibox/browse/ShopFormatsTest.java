package bpm.sushibox.browse;

import static org.junit.Assert.assertEquals;

import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The module's formats for the app core: prices and weights in the shop's format (its separators,
 * precision, currency and unit) and the shop's time zone, from the commerce infos the start loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFormatsTest {

    @Test
    public void pricesWeightsAndTimeZoneFollowTheShopsInfos() throws JSONException {
        ShopTestSupport.freshServer();
        // The activity is started only so the shop's infos load. They are then read through the
        // module's bridge.
        BrowseTestSupport.startOn("tos");
        ICommerceModuleInterface commerce = GBCommerceModuleManager.getInstance().getBridgeImplementation();
        // The formats depend on these infos, so nothing is formatted before they arrive.
        ShopTestSupport.waitFor("the shop's infos", () -> commerce.getCommerceBaseInfos() != null);
        ICommerceUtils utils = commerce.getCommerceUtils();

        // The stand-in's shop: "," for decimals, " " for thousands, two decimals, € on the right.
        assertEquals("1 234,50 €", utils.getFormattedPrice(1234.5));
        // A whole price still shows two decimals.
        assertEquals("7,00 €", utils.getFormattedPrice(7));
        // Weights use "." for decimals, unlike prices.
        assertEquals("2.5 kg", utils.getFormattedWeight(2.5));
        assertEquals("Europe/Paris", utils.getShopTimeZone().getID());

        // A shop that gives no price format
        GBCommerceBaseInfos noFormat = new GBCommerceBaseInfos(new JSONObject().put("currency", "EUR"));
        // With no format, the price is the bare number: no decimals and no currency, even though a
        // currency is set.
        assertEquals("7", CommerceUtils.getFormattedPrice(noFormat, 7));
    }
}
