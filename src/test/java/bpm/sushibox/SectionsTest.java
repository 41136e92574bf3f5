/*
 * Drives the home screen through its navigation bar. For each listed section id, it clicks the bar
 * child at that id's index in getRootSectionIds, lets the main looper run, and checks that the
 * section became current. It then polls the screen texts for up to 15 seconds until one contains
 * the section's expected text.
 */
package bpm.sushibox;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every section of the settings opens from the start and shows its own content from the stand-in
 * server (a product, a collection, the login form...).
 */
// A tall screen, so that each section shows more than its first rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SectionsTest {

    @Test
    public void eachSectionOpensWithItsContent() {
        // Puts the server data back to its seed, so the expected texts do not depend on what
        // earlier tests in the same JVM changed.
        ShopTestSupport.freshServer();
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
        ViewGroup bar = home.findViewById(bpm.sushibox.R.id.root_navigation_bar);

        // A LinkedHashMap keeps insertion order, so the sections are visited in this order. Each
        // value only has to be contained in some visible text, because waitForText matches with
        // contains.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("shop_card", "California roll");
        expected.put("shop_grid", "California roll");
        expected.put("shop_spicy", "Chili edamame");
        expected.put("collections_classic", "Our desserts");
        expected.put("collections_visual", "Our drinks");
        expected.put("search", "Search for a dish or a drink");
        expected.put("bag", "Your bag is empty.");
        expected.put("profile", "Log in");
        expected.put("tos", "Terms of service");
        expected.put("privacy", "Privacy policy");
        expected.put("refund", "Refund policy");
        expected.put("catering", "Your event");
        expected.put("home_widgets", "Spicy week: try our spicy rolls");

        for (Map.Entry<String, String> section : expected.entrySet()) {
            // Assumes the bar's children follow the order of getRootSectionIds. An id missing from
            // it gives indexOf -1, getChildAt(-1) returns null, and the click throws a
            // NullPointerException.
            bar.getChildAt(home.getRootSectionIds().indexOf(section.getKey())).performClick();
            ShopTestSupport.idle();
            // Checked before the text wait, so a click that does not switch sections fails on the
            // id at once rather than after a 15-second timeout.
            assertEquals(section.getKey(), home.getCurrentSectionId());
            ShopTestSupport.waitForText(home, section.getValue());
        }
    }
}
