/*
 * Opens the classic and the visual collections sections, taps one row, and follows the
 * HomeRootActivity Intent that the tap starts to the section it names. follow checks the Intent's
 * target class and its "sectionId" extra, builds the activity, and checks that the built screen
 * took that section. productsShown waits for an exact count before reading the adapter's variants,
 * so titles come from a loaded list. The 2400dp height comes from the class-level Config for both
 * tests.
 */
package bpm.sushibox.catalog;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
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
 * Collections sections, classic and visual: the collections of their settings, each leading to
 * its catalog list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CollectionsTest {

    @Test
    public void aClassicCollectionsSectionListsItsCollectionsAndOpensOne() {
        ShopTestSupport.freshServer();
        HomeRootActivity collections = openSection("collections_classic");
        RecyclerView list = collections.findViewById(R.id.view_list);
        // The count is asserted with no wait, so the three rows must already be in once setup()
        // returns.
        assertEquals(3, list.getAdapter().getItemCount());
        ShopTestSupport.waitForText(collections, "Our sushi");
        ShopTestSupport.waitForText(collections, "Our drinks");
        ShopTestSupport.waitForText(collections, "Our desserts");

        // findViewByPosition returns null for a row that is not laid out. Row 1 is tapped here,
        // and follow then checks that it leads to "collection_drinks".
        list.getLayoutManager().findViewByPosition(1).performClick();

        // "collection_drinks": the Drinks collection, in the shop's order
        HomeRootActivity drinks = follow(collections, "collection_drinks");
        assertEquals(List.of("Green tea", "Ramune soda"), productsShown(drinks, 2));
    }

    @Test
    public void aVisualCollectionsSectionListsItsCollectionsAndOpensOne() {
        ShopTestSupport.freshServer();
        HomeRootActivity collections = openSection("collections_visual");
        RecyclerView list = collections.findViewById(R.id.view_list);
        // A visual section here has four rows, one more than the classic section's three.
        assertEquals(4, list.getAdapter().getItemCount());
        ShopTestSupport.waitForText(collections, "Our sushi");
        // Scrolling to the fourth row lays it out, so both its text and findViewByPosition(3) can
        // find it.
        list.scrollToPosition(3);
        ShopTestSupport.waitForText(collections, "Spicy sushi");

        list.getLayoutManager().findViewByPosition(3).performClick();

        // A collection row can lead to a tag-narrowed section as well. Here it opens "shop_spicy"
        // with its three products in price order.
        HomeRootActivity spicy = follow(collections, "shop_spicy");
        assertEquals(List.of("Chili edamame", "Spicy tuna roll", "Dragon roll"), productsShown(spicy, 3));
    }

    private static HomeRootActivity openSection(String sectionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        return Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
    }

    /**
     * Opens the section screen the tap started, checking which section it asks for.
     */
    private static HomeRootActivity follow(HomeRootActivity from, String expectedSectionId) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each tap's Intent
        // is read once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(expectedSectionId, next.getStringExtra("sectionId"));
        HomeRootActivity opened = Robolectric.buildActivity(HomeRootActivity.class, next).setup().get();
        // The built screen must report the same section the extra asked for, not only receive it.
        assertEquals(expectedSectionId, opened.getCurrentSectionId());
        return opened;
    }

    private static List<String> productsShown(HomeRootActivity section, int count) {
        RecyclerView list = section.findViewById(R.id.list);
        // The wait uses an exact count, then titles are read in adapter order from the variants.
        ShopTestSupport.waitFor(count + " products", () -> list.getAdapter().getItemCount() == count);
        List<String> titles = new ArrayList<>();
        for (GBVariant variant : ((CatalogListBaseAdapter) list.getAdapter()).getListVariants()) {
            titles.add(variant.getProduct().title);
        }
        return titles;
    }
}
