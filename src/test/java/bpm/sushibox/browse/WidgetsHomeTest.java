package bpm.sushibox.browse;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.ShopTestSupport;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The widgets home: the search, promo, banner navigation and legal widgets, and the catalog
 * widgets filled with the stand-in's products from the widgets' aggregated request; a tap on a
 * widget opens its product or its section.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsHomeTest {

    @Test
    public void widgetsHomeShowsEachWidgetWithTheShopsProducts() {
        ShopTestSupport.freshServer();
        HomeRootActivity home = BrowseTestSupport.startOn("home_widgets").get();
        RecyclerView widgets = shownWidgets(home);

        // Each row is its widget's texts joined by " | ". Positions matter: the tap test uses 1
        // (promo), 2 (banner), 3 (slideshow), 6 (Spicy tuna roll card) and 15 (the desserts' more
        // button).
        assertEquals(Arrays.asList(
                // search
                "",
                // promo banner
                "Spicy week: try our spicy rolls | Discover",
                // banner navigation (its first slide)
                "Sushi | Fresh rolls, nigiri and sashimi | See the sushi",
                // slideshow: the new products of collection 1
                "Dragon roll | Tempura shrimp under avocado scales. | See the product",
                // cards: spicy products of collection 1 by price, at most 3, then the more button
                "Spicy picks",
                "Chili edamame | 4,20 € | Add to bag",
                "Spicy tuna roll | 7,20 € | Add to bag",
                "Dragon roll | 13,50 € | Add to bag",
                "See all products",
                // grid: the drinks by title, two lines of two at most
                "Drinks",
                "Green tea | 2,50 € | Add to bag",
                "Ramune soda | 3,20 € | Add to bag",
                "",
                // grid banner: the desserts by price, highest first
                "Desserts",
                "Mochi box | 6,00 € | Add to bag | Matcha ice cream | 4,50 € | Add to bag",
                "See all products",
                // legal
                "Terms of service | Privacy policy | Refund policy"), BrowseTestSupport.rows(widgets));
    }

    @Test
    public void tappingAWidgetOpensItsProductOrSection() {
        ShopTestSupport.freshServer();
        ActivityController<HomeRootActivity> controller = BrowseTestSupport.startOn("home_widgets");
        HomeRootActivity home = controller.get();
        RecyclerView widgets = shownWidgets(home);

        // A product card opens the product.
        BrowseTestSupport.row(widgets, 6).performClick();
        Activity product = Robolectric.buildActivity(CatalogProductDetailActivity.class, nextIntent(home)).setup().get();
        ShopTestSupport.waitForText(product, "Tuna, chili mayo and cucumber.");

        // The slideshow's button opens its product too.
        BrowseTestSupport.tapText(BrowseTestSupport.row(widgets, 3), "See the product");
        assertEquals(CatalogProductDetailActivity.class.getName(), nextIntent(home).getComponent().getClassName());

        // The promo button, a navigation banner and a more button open their sections: the home
        // gets their intent (it is the running root) and shows the section.
        String[][] taps = {{"1", "Discover", "shop_spicy"}, {"2", "See the sushi", "collection_sushi"},
                {"15", "See all products", "collection_desserts"}};
        for (String[] tap : taps) {
            ViewGroup bar = home.findViewById(bpm.sushibox.R.id.root_navigation_bar);
            // Goes back to the widgets home on each pass, since the previous tap left another
            // section shown.
            bar.findViewWithTag("home_widgets").performClick();
            ShopTestSupport.idle();
            BrowseTestSupport.tapText(BrowseTestSupport.row(shownWidgets(home), Integer.parseInt(tap[0])), tap[1]);
            // The started intent is handed back to the same home through newIntent, as a running
            // root would receive it. Robolectric does not deliver it by itself.
            controller.newIntent(nextIntent(home));
            ShopTestSupport.idle();
            assertEquals(tap[2], home.getCurrentSectionId());
        }
    }

    /** The list of the widgets home, once the catalog widgets are in. */
    private static RecyclerView shownWidgets(Activity home) {
        ShopTestSupport.waitFor("the catalog widgets", () -> {
            RecyclerView list = BrowseTestSupport.find(home.getWindow().getDecorView(), GBRecyclerView.class);
            // More than 4 rows means the catalog widgets are in, beyond the search, promo, banner
            // and legal widgets.
            return list != null && list.getAdapter().getItemCount() > 4;
        });
        // Found again after the wait, since the list may not have existed when the wait began.
        return BrowseTestSupport.find(home.getWindow().getDecorView(), GBRecyclerView.class);
    }

    private static Intent nextIntent(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails with a message here, rather than with a NullPointerException later when no tap
        // started a screen.
        if (intent == null) {
            throw new AssertionError("No screen started");
        }
        return intent;
    }
}
