/*
 * Opens sections whose settings narrow the catalog, then checks what their list holds. The first
 * test reads the adapter's variants to compare titles and order, independent of how rows are laid
 * out. The second waits on the section's CatalogListRepositoryData from its CatalogViewModel,
 * because an empty adapter cannot tell "not answered yet" from "answered with nothing". The
 * class-level Config gives every test a 360 by 1600 dp screen.
 */
package bpm.sushibox.catalog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections whose settings limit them to a collection and a tag, with a sort order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CatalogQueryTest {

    @Test
    public void aSectionShowsOnlyItsCollectionAndTagInItsOrder() {
        ShopTestSupport.freshServer();
        // "shop_spicy": collection Sushi, tag spicy, cheapest first
        HomeRootActivity spicy = openSection("shop_spicy");
        RecyclerView list = spicy.findViewById(R.id.list);
        // The wait uses an exact count of 3, so extra products from outside the collection or tag
        // would keep it from passing.
        ShopTestSupport.waitFor("the spicy products", () -> list.getAdapter().getItemCount() == 3);

        List<String> shown = new ArrayList<>();
        // getListVariants gives the adapter's data in its order, and each title is taken from the
        // variant's product.
        for (GBVariant variant : ((CatalogListBaseAdapter) list.getAdapter()).getListVariants()) {
            shown.add(variant.getProduct().title);
        }
        assertEquals(List.of("Chili edamame", "Spicy tuna roll", "Dragon roll"), shown);
        ShopTestSupport.waitForText(spicy, "4,20 €");
        // No filter screen: the filter button and the circle band stay hidden
        assertEquals(View.GONE, spicy.findViewById(R.id.filter_button_container).getVisibility());
        // Both containers are checked for GONE, not INVISIBLE, so they take no space either.
        assertEquals(View.GONE, spicy.findViewById(R.id.filter_circle_band_container).getVisibility());
    }

    @Test
    public void aSectionWithNoMatchingProductShowsAnEmptyListOnceLoaded() {
        ShopTestSupport.freshServer();
        // "drinks_spicy": collection Drinks, tag spicy; no drink is spicy
        HomeRootActivity empty = openSection("drinks_spicy");
        // The view model is looked up on the activity with the section id "drinks_spicy" as its
        // key.
        CatalogListRepositoryData section = ViewModelProviders.of(empty).get("drinks_spicy", CatalogViewModel.class).getCatalogListRepository();
        // Page 1 with loading false means the first answer has come back. An empty adapter alone
        // would also be true before any request was made.
        ShopTestSupport.waitFor("the answer", () -> section.getCurrentPage() == 1 && !section.getIsLoading().getValue());
        // idle() lets the screen react to that answer before the list and the wheels are checked.
        ShopTestSupport.idle();

        RecyclerView list = empty.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getItemCount());
        // Neither the refresh wheel nor the load-more wheel keeps turning
        ViewGroup swipe = empty.findViewById(R.id.swipe_layout);
        // Every ProgressBar child of the swipe layout is checked, whatever their number. With
        // none, the loop asserts nothing.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ProgressBar) {
                assertEquals(View.GONE, swipe.getChildAt(i).getVisibility());
            }
        }
    }

    private static HomeRootActivity openSection(String sectionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        return Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
    }
}
