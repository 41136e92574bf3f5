package bpm.sushibox.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Quick buy from the cards of a catalog list (the commerce design of the settings enables it): the
 * popup of a product with options. A product without options is {@link QuickBuyWithoutOptionsTest}
 * (a class of its own: the app keeps its bag across tests while the stand-in starts afresh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class QuickBuyTest {

    /**
     * Adapter position of the card under test; it must stay below the 9 items openCards waits for,
     * or findViewByPosition has no card to return.
     */
    private static final int GREEN_TEA_ROW = 3;

    @Test
    public void theQuickBuyPopupAddsTheChosenOptionsAndQuantity() {
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity home = openCards();

        View button = quickBuyButton(home, GREEN_TEA_ROW);
        // Clicks only once the button is enabled, which the wait ties to the bag having loaded.
        ShopTestSupport.waitFor("the bag loaded", () -> button.isEnabled());
        button.performClick();
        // A dialog fragment is shown through an asynchronous transaction, so the looper must run
        // before findFragmentByTag can see it.
        ShopTestSupport.idle();
        DialogFragment popup = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(QuickBuyPopupFragment.Companion.getTAG());
        View view = popup.requireView();
        // The base price of 2,50 € shows that the product's data has reached the popup; checking
        // earlier would read an empty or stale view.
        ShopTestSupport.waitFor("the tea in the popup", () -> "2,50 €".equals(text(view, R.id.view_price)));
        assertEquals("Green tea", text(view, R.id.view_product_name));

        // Size: Large
        ViewGroup options = view.findViewById(R.id.view_options_list);
        // Two option selectors are expected; the first one, at index 0, is the size changed below.
        ShopTestSupport.waitFor("the options", () -> options.getChildCount() == 2);
        ((CatalogProductOptionsSelectorView) options.getChildAt(0)).getOptionSpinner().setSelection(1);
        ShopTestSupport.waitFor("the large tea's price", () -> "3,50 €".equals(text(view, R.id.view_price)));

        // Quantity: 2, picked in the dropdown's list
        view.findViewById(R.id.view_quantity_dropdown).performClick();
        ListView quantities = openedList();
        // The dropdown lists 11 entries; the click on position 1 is what the final bag check reads
        // as a quantity of 2.
        assertEquals(11, quantities.getCount());
        // getChildAt(1) is the row at position 1 only because the list has not been scrolled;
        // position and id are both passed as 1.
        quantities.performItemClick(quantities.getChildAt(1), 1, 1);
        ShopTestSupport.idle();

        // The add button sits inside the add-to-cart view, so it is found in two steps.
        view.findViewById(R.id.view_add_to_card_button).findViewById(R.id.btn_addtocart).performClick();

        String udid = StatsManager.getDeviceUdid();
        // Map equality requires exactly one line: any other line, or a quantity other than 2,
        // keeps the wait from succeeding.
        ShopTestSupport.waitFor("2 large hot teas in the bag", () -> Map.of("503", 2).equals(server.getBagQuantities(udid)));
        // After the add, the popup is expected to leave the fragment manager, so its tag no longer
        // resolves.
        ShopTestSupport.waitFor("the popup closed", () -> home.getSupportFragmentManager().findFragmentByTag(QuickBuyPopupFragment.Companion.getTAG()) == null);
    }

    /**
     * Starts the home activity on the card section and returns it once the list's adapter holds
     * exactly 9 products.
     */
    static HomeRootActivity openCards() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        intent.putExtra("sectionId", "shop_card");
        // setup() takes the activity through create, start and resume, so its views exist when the
        // list is looked up.
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        ShopTestSupport.waitFor("the products", () -> list.getAdapter().getItemCount() == 9);
        return home;
    }

    static View quickBuyButton(HomeRootActivity home, int row) {
        RecyclerView list = home.findViewById(R.id.list);
        // Scrolls, then idles so the layout pass runs; without it findViewByPosition returns null
        // for a row still off screen.
        list.scrollToPosition(row);
        ShopTestSupport.idle();
        CatalogListItemView card = (CatalogListItemView) list.getLayoutManager().findViewByPosition(row);
        // Fails early with a plain assertion when the card does not show its quick-buy container.
        assertEquals(View.VISIBLE, card.mQuickBuyContainer.getVisibility());
        return card.mQuickBuyContainer.findViewById(R.id.quick_buy_button);
    }

    /**
     * The list of the drop-down just opened.
     */
    private static ListView openedList() {
        ShopTestSupport.idle();
        // Robolectric's shadow application keeps the ListPopupWindow shown last, which is the
        // quantity dropdown just clicked.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getListView();
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
