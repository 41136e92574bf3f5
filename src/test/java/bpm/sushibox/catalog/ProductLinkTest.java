/*
 * Opens a product's detail screen from the card list through
 * ProductDetailTest.openProductFromList, then plays a tap on a link in its description. The tap is
 * played by calling the description WebView's WebViewClient.shouldOverrideUrlLoading with the URL.
 * follow waits until a screen has been started and then hands over to ShopTestSupport.follow to
 * build it. Links by slug and by item id open CatalogProductDetailActivity, and an unknown slug
 * opens NotFoundActivity.
 */
package bpm.sushibox.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailBaseFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.NotFoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Links to products in a product's description: by slug, by item id, and to a product the shop
 * no longer has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ProductLinkTest {

    /**
     * These are row positions in the list that openProductFromList opens from, so they follow that
     * list's order.
     */
    private static final int DRAGON_ROLL_ROW = 2;
    private static final int MOCHI_BOX_ROW = 5;

    @Test
    public void productLinksBySlugAndByItemIdOpenTheirProducts() {
        ShopTestSupport.freshServer();
        CatalogProductDetailActivity dragonRoll = ProductDetailTest.openProductFromList(DRAGON_ROLL_ROW);

        // This is a link by slug, under the card section's product path.
        tapLink(dragonRoll, "https://shop.sushibox.example/shop_card/product/spicy-tuna-roll");
        CatalogProductDetailActivity tuna = follow(dragonRoll, CatalogProductDetailActivity.class);
        ShopTestSupport.waitForText(tuna, "Spicy tuna roll");
        ShopTestSupport.waitForText(tuna, "7,20 €");

        // This is a link by item id, tapped again on the same dragon roll screen. Item 4 is
        // expected to open the California roll at 8,00 €.
        tapLink(dragonRoll, "https://shop.sushibox.example/shop_card/4");
        CatalogProductDetailActivity california = follow(dragonRoll, CatalogProductDetailActivity.class);
        ShopTestSupport.waitForText(california, "California roll");
        ShopTestSupport.waitForText(california, "8,00 €");
    }

    @Test
    public void aLinkToAnUnknownSlugOpensTheNotFoundScreen() {
        ShopTestSupport.freshServer();
        CatalogProductDetailActivity mochi = ProductDetailTest.openProductFromList(MOCHI_BOX_ROW);

        // The slug follows the same pattern as a real link, but no product with it exists, so a
        // screen other than the product detail is expected.
        tapLink(mochi, "https://shop.sushibox.example/shop_card/product/mochi-ice");

        NotFoundActivity notFound = follow(mochi, NotFoundActivity.class);
        ShopTestSupport.waitForText(notFound, "Something went wrong");
    }

    /**
     * Taps a link of the product's description (it has to be in the page the description shows).
     */
    private static void tapLink(CatalogProductDetailActivity detail, String url) {
        WebView description = ProductDetailTest.currentPage(detail).findViewById(R.id.product_description).findViewById(R.id.webview);
        // The wait lasts until the WebView has been given HTML through loadDataWithBaseURL, since
        // the description may load after the screen opens.
        ShopTestSupport.waitFor("the description", () -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
        // The exact href must appear in the loaded HTML, so the test only taps links the page
        // really has.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("href=\"" + url + "\""));
        // A true result means the client handled the URL itself instead of letting the WebView
        // navigate to it.
        assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, url));
    }

    /**
     * Opens the screen the activity starts (once the link's request is answered).
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // peekNextStartedActivity leaves the Intent in the queue, so ShopTestSupport.follow can
        // still read it afterwards.
        ShopTestSupport.waitFor("a screen started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return ShopTestSupport.follow(from, expected);
    }
}
