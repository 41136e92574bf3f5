/*
 * Runs the shop's search through Robolectric. Each test first calls ShopTestSupport.freshServer(),
 * then opens either the "search" section or the widgets home with BrowseTestSupport.startOn.
 * search() enters a word and fires the keyboard's search action. waitForRows polls until the
 * results adapter holds an exact count, so rows are read only after the answer is in. Results are
 * read back as titles by titles(), and recent searches by BrowseTestSupport.rows. A screen that a
 * tap or widget starts is taken from the activity's shadow as the next started Intent and built
 * with Robolectric to check what it shows.
 */
package bpm.sushibox.browse;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searching the shop: in the search section and in the search screen the search widget opens,
 * the stand-in's matching products show page by page, an unmatched word shows the empty state,
 * recent searches come back, and a result opens its product.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void wordTypedInTheSearchSectionShowsTheMatchingProductsPageByPage() {
        ShopTestSupport.freshServer();
        Activity screen = BrowseTestSupport.startOn("search").get();

        // This runs on the search section's own field, so the first page comes from this call and
        // not from any word carried by the Intent.
        search(screen, "roll");
        RecyclerView results = screen.findViewById(R.id.list_recyclerview);
        // The stand-in gives three products a page; "roll" is in four (one in its summary).
        waitForRows(results, 3);
        // Pulling up at the end of the list asks for the next page. Without it the count would
        // stay at 3 and never reach 4.
        BrowseTestSupport.pullUp(screen.findViewById(R.id.swipe_layout), results);
        waitForRows(results, 4);

        // The expected list is the first page's three rows followed by the second page's one, in
        // the server's order.
        assertEquals(Arrays.asList("Salmon maki", "Spicy tuna roll", "Dragon roll", "California roll"), titles(results));
    }

    /**
     * A matching search fills the list first. This shows that a later unmatched word clears
     * existing rows, not only that a fresh screen starts empty.
     */
    @Test
    public void wordWithoutMatchReplacesTheResultsWithTheEmptyState() {
        ShopTestSupport.freshServer();
        Activity screen = BrowseTestSupport.startOn("search").get();
        RecyclerView results = screen.findViewById(R.id.list_recyclerview);
        search(screen, "green");
        waitForRows(results, 2);

        search(screen, "pizza");
        // Waiting for the empty-state text before counting rows makes sure the "pizza" answer has
        // arrived. Otherwise the count could still be the two "green" rows.
        ShopTestSupport.waitForText(screen, "No results for \"pizza\"");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_container).getVisibility());
    }

    @Test
    public void recentSearchesListTheLastWordsAndOpenThemAgain() {
        ShopTestSupport.freshServer();
        Activity screen = BrowseTestSupport.startOn("search").get();
        RecyclerView results = screen.findViewById(R.id.list_recyclerview);
        // Two searches in a row give the recent list two entries whose order can be checked.
        search(screen, "green");
        waitForRows(results, 2);
        search(screen, "dragon");
        waitForRows(results, 1);

        // Back in the field, the recent searches show, the last one first.
        EditText field = screen.findViewById(R.id.search_edittext);
        // Focus on the field is what brings up the recent-search panel. idle() runs before the
        // visibility check so the focus change has been handled.
        field.requestFocus();
        ShopTestSupport.idle();
        View recent = screen.findViewById(R.id.recent_search_container);
        assertEquals(View.VISIBLE, recent.getVisibility());
        RecyclerView recentList = recent.findViewById(R.id.list);
        assertEquals(Arrays.asList("dragon", "green"), BrowseTestSupport.rows(recentList));

        // Row 1 is "green", the older search. Tapping it searches again, puts the word back in the
        // field and hides the panel.
        BrowseTestSupport.row(recentList, 1).performClick();
        waitForRows(results, 2);
        assertEquals(Arrays.asList("Green tea", "Matcha ice cream"), titles(results));
        assertEquals("green", field.getText().toString());
        assertEquals(View.GONE, recent.getVisibility());
    }

    @Test
    public void resultOpensItsProduct() {
        ShopTestSupport.freshServer();
        Activity screen = BrowseTestSupport.startOn("search").get();
        RecyclerView results = screen.findViewById(R.id.list_recyclerview);
        search(screen, "soda");
        waitForRows(results, 1);

        BrowseTestSupport.row(results, 0).performClick();
        // Under Robolectric the click only records the started Intent on the shadow. The test
        // builds the detail activity from that Intent to check the product it carries.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CatalogProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity product = Robolectric.buildActivity(CatalogProductDetailActivity.class, detail).setup().get();
        ShopTestSupport.waitForText(product, "Ramune soda");
        ShopTestSupport.waitForText(product, "The marble-bottle lemonade.");
    }

    /**
     * The widget passes its word along in the Intent, so the search screen searches when it is
     * created. Rows arrive without calling search(), and the field shows the word.
     */
    @Test
    public void searchWidgetOpensTheSearchScreenOnItsWord() {
        ShopTestSupport.freshServer();
        HomeRootActivity home = BrowseTestSupport.startOn("home_widgets").get();
        EditText keyword = home.findViewById(R.id.keyword);
        keyword.setText("green");
        home.findViewById(R.id.action_button).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CommerceSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CommerceSearchActivity.class, intent).setup().get();
        RecyclerView results = screen.findViewById(R.id.list_recyclerview);
        waitForRows(results, 2);
        assertEquals(Arrays.asList("Green tea", "Matcha ice cream"), titles(results));
        assertEquals("green", ((TextView) screen.findViewById(R.id.search_edittext)).getText().toString());
    }

    /** Types the word in the navbar's search field and presses the keyboard's search key. */
    private static void search(Activity screen, String word) {
        EditText field = screen.findViewById(R.id.search_edittext);
        field.setText(word);
        // IME_ACTION_SEARCH plays the keyboard's search key on the field, after its text has been
        // set.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void waitForRows(RecyclerView results, int count) {
        // The condition is ==, so a list holding more rows than asked keeps the wait going too.
        // The label reads, for example, "4 results".
        ShopTestSupport.waitFor(count + " results", () -> results.getAdapter().getItemCount() == count);
    }

    /** The product title of each result row. */
    private static List<String> titles(RecyclerView results) {
        List<String> titles = new ArrayList<>();
        // The loop walks positions 0 to itemCount - 1 in adapter order, so the returned list
        // compares directly with the expected order.
        for (int position = 0; position < results.getAdapter().getItemCount(); position++) {
            titles.add(((TextView) BrowseTestSupport.row(results, position).findViewById(R.id.cell_title)).getText().toString());
        }
        return titles;
    }
}
