/*
 * Starts HomeRootActivity with no extras and compares its navigation bar with the settings. It
 * then switches to the privacy section through the bar and checks the fragment placed in the
 * section container. Last, it polls the WebView's shadow until the HTML given to
 * loadDataWithBaseURL holds the shop's privacy text.
 */
package bpm.sushibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.commerce.core.policy.fragments.PrivacyPolicyFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app opens on its first section, with every root section of the settings in its
 * navigation bar, and a section chosen there becomes the one shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startListsTheSectionsAndOpensTheChosenOne() {
        ShopTestSupport.freshServer();
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class).setup().get();

        // Asserted first, so an inactive commerce module fails here rather than later in the
        // privacy step.
        assertTrue(GBCommerceModuleManager.getInstance().isModuleActivated());
        List<String> expectedTitles = new ArrayList<>();
        // Keeps the settings order and skips sections not on root. The bar must show exactly these
        // titles, in this order, one TextView child per root section; the cast below fails on any
        // other child.
        for (String sectionId : Settings.getSectionIds()) {
            if (Settings.isSectionOnRoot(sectionId)) {
                expectedTitles.add(Settings.getGbsettingsSectionsTitle(sectionId));
            }
        }
        ViewGroup bar = home.findViewById(bpm.sushibox.R.id.root_navigation_bar);
        List<String> shownTitles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            shownTitles.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        assertEquals(expectedTitles, shownTitles);
        // With no sectionId extra in the intent, the activity must open on the first root section.
        assertEquals(home.getRootSectionIds().get(0), home.getCurrentSectionId());

        // Found by id rather than a fixed index, so reordering the sections in the settings does
        // not break the test.
        int privacy = home.getRootSectionIds().indexOf("privacy");
        bar.getChildAt(privacy).performClick();
        ShopTestSupport.idle();
        assertEquals("privacy", home.getCurrentSectionId());
        assertTrue(home.getSupportFragmentManager().findFragmentById(bpm.sushibox.R.id.root_section_container) instanceof PrivacyPolicyFragment);
        // The policy page shows the shop's own text, from the commerce infos the start loaded.
        WebView page = ShopTestSupport.findView(home.getWindow().getDecorView(), WebView.class);
        // The page text arrives only after background loading, so the condition is polled. A null
        // last load means nothing has been loaded yet, and the null check keeps the data access
        // from throwing.
        ShopTestSupport.waitFor("the privacy text", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("We keep your name"));
    }
}
