/*
 * Opens HomeRootActivity directly on a section id and checks the catalog list that the section
 * shows. It looks at the fragment placed in root_section_container and at the rows of the
 * GBRecyclerView with id list. waitForRows is the common sync point: it polls until the adapter
 * count is exact, so text and view checks run on a loaded page. The next page is driven by
 * scrolling the grid in small steps. A reload is driven by a drag on the swipe layout, with a
 * price changed on the server before it so the new answer shows.
 */
package bpm.sushibox.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListCardFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGridFragment;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Catalog sections with the card and the grid template: the stand-in's products, pull to refresh
 * and the next page on scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogListTest {

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void cardAndGridSectionsShowTheShopsProducts() {
        ShopTestSupport.freshServer();

        HomeRootActivity cards = openSection("shop_card");
        // The card template is expected to put a CatalogListCardFragment in the section container.
        assertTrue(sectionFragment(cards) instanceof CatalogListCardFragment);
        // Sorted by title (settings), the first card: its name, sale and strike price, and its
        // picture downloaded from the shop
        GBRecyclerView list = waitForRows(cards, 9);
        ShopTestSupport.waitForText(cards, "California roll");
        ShopTestSupport.waitForText(cards, "8,00 €");
        ShopTestSupport.waitForText(cards, "9,50 €");
        // The cast relies on card rows being CatalogListItemView. Its mIVThumbnail field is then
        // read directly to wait for the downloaded picture.
        CatalogListItemView firstCard = (CatalogListItemView) list.getLayoutManager().findViewByPosition(0);
        ShopTestSupport.waitFor("the first picture", () -> firstCard.mIVThumbnail.getDrawable() != null);

        HomeRootActivity grid = openSection("shop_grid");
        assertTrue(sectionFragment(grid) instanceof CatalogListGridFragment);
        RecyclerView gridList = waitForRows(grid, 6);
        // The grid template lays its rows out two per line.
        assertEquals(2, ((GridLayoutManager) gridList.getLayoutManager()).getSpanCount());
        ShopTestSupport.waitForText(grid, "Chili edamame");
        ShopTestSupport.waitForText(grid, "4,20 €");
    }

    @Test
    public void scrollingToTheEndOfTheGridLoadsTheNextPage() {
        // This runs with the default screen size. The test below repeats it on an 800dp-high
        // screen.
        scrollingToTheEndLoadsTheNextPage();
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void scrollingToTheEndOfTheGridLoadsTheNextPageOnATallScreen() {
        // The first page's last row is on screen from the start
        scrollingToTheEndLoadsTheNextPage();
    }

    private static void scrollingToTheEndLoadsTheNextPage() {
        ShopTestSupport.freshServer();
        HomeRootActivity grid = openSection("shop_grid");
        // 6 products a page (settings): the 9 of the shop come in two pages
        RecyclerView list = waitForRows(grid, 6);

        // The grid scrolls 40 pixels at a time and stops as soon as the count leaves 6. The step
        // count is capped at 40, which is 1600 pixels, so a list that never pages cannot loop
        // forever.
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() == 6; i++) {
            list.scrollBy(0, 40);
            // idle() runs between steps so each scroll's work is handled before the count is
            // checked again.
            ShopTestSupport.idle();
        }
        waitForRows(grid, 9);
        // Position 8 is the ninth and last product. Scrolling to it lays its row out so its title
        // can be found.
        list.scrollToPosition(8);
        ShopTestSupport.waitForText(grid, "Spicy tuna roll");
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void pullingTheListDownReloadsIt() {
        // freshServer returns the server so the test can change its data before reloading.
        StandInServer server = ShopTestSupport.freshServer();
        HomeRootActivity cards = openSection("shop_card");
        waitForRows(cards, 9);
        ShopTestSupport.waitForText(cards, "8,00 €");

        // The new price shows only if the list asks the server again. Seeing "8,40 €" after the
        // pull therefore proves a reload.
        server.setVariantPrice("401", 8.4);
        pullDown(cards.findViewById(R.id.swipe_layout));

        ShopTestSupport.waitForText(cards, "8,40 €");
    }

    private static HomeRootActivity openSection(String sectionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        // setup() takes the activity through create, start, resume and visible, with the section
        // id in the "sectionId" extra.
        return Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
    }

    /**
     * This returns Object because the tests only test its type with instanceof.
     */
    private static Object sectionFragment(HomeRootActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.root_section_container);
    }

    private static GBRecyclerView waitForRows(HomeRootActivity home, int rows) {
        GBRecyclerView list = home.findViewById(R.id.list);
        // Asserting the view first makes a missing list fail here rather than inside the poll.
        assertNotNull(list);
        // The null check lets polling start before the section has set an adapter.
        ShopTestSupport.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * A finger pulling the list 300 pixels down.
     */
    private static void pullDown(View layout) {
        // All four events share one downTime, so they form a single gesture, 20 ms apart. The
        // finger goes down at y 100, moves to 250 and then 400, and lifts at 400. That is 300
        // pixels in two steps of 150.
        long time = SystemClock.uptimeMillis();
        float[] ys = {100, 250, 400};
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }
}
