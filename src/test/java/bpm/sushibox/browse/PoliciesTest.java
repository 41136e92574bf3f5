package bpm.sushibox.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shop's policies: the terms, privacy and refund sections, and the policy screen the login
 * screen's links open, show the title and text of the shop's commerce infos from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PoliciesTest {

    @Test
    public void eachPolicySectionShowsItsOwnShopText() {
        ShopTestSupport.freshServer();
        HomeRootActivity home = BrowseTestSupport.startOn("tos").get();
        assertPage(home, "Terms of service", "Orders are prepared fresh");

        // Each entry holds a section tag, the expected title and a phrase from the expected text.
        String[][] sections = {{"refund", "Refund policy", "A missing or spoilt item is refunded"},
                {"privacy", "Privacy policy", "We keep your name"}};
        for (String[] section : sections) {
            // Navigation bar entries are found by their section id, which is set as the view's
            // tag.
            ViewGroup bar = home.findViewById(bpm.sushibox.R.id.root_navigation_bar);
            bar.findViewWithTag(section[0]).performClick();
            ShopTestSupport.idle();
            assertPage(home, section[1], section[2]);
        }
    }

    @Test
    public void loginScreenLinksOpenTheTermsAndThePrivacyPolicy() {
        ShopTestSupport.freshServer();
        HomeRootActivity home = BrowseTestSupport.startOn("profile").get();
        ShopTestSupport.waitForText(home, "I accept the terms of service and the privacy policy.");
        TextView terms = ShopTestSupport.findText(home.getWindow().getDecorView(), "I accept the terms of service and the privacy policy.");
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // There must be exactly two links, taken in text order: the terms first, then the privacy
        // policy.
        assertEquals(2, links.length);

        links[0].onClick(terms);
        Activity tos = Robolectric.buildActivity(RootingPrivacyActivity.class, nextIntent(home)).setup().get();
        assertPage(tos, "Terms of service", "Orders are prepared fresh");

        links[1].onClick(terms);
        Activity privacy = Robolectric.buildActivity(RootingPrivacyActivity.class, nextIntent(home)).setup().get();
        assertPage(privacy, "Privacy policy", "We keep your name");
    }

    /** The screen's page shows the policy's title and text. */
    private static void assertPage(Activity screen, String title, String text) {
        ShopTestSupport.waitFor("the " + title + " page", () -> {
            WebView page = BrowseTestSupport.find(screen.getWindow().getDecorView(), WebView.class);
            // The WebView may not exist yet, so shadowOf is called only once it does; a null
            // result keeps the wait going.
            ShadowWebView.LoadDataWithBaseURL loaded = page != null ? shadowOf(page).getLastLoadDataWithBaseURL() : null;
            return loaded != null && loaded.data.contains(text);
        });
        WebView page = BrowseTestSupport.find(screen.getWindow().getDecorView(), WebView.class);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The title must sit in the page's title paragraph, not just anywhere in it; the whole
        // HTML is the failure message.
        assertTrue(html, html.contains("<p class=\"title\">" + title + "</p>"));
    }

    private static Intent nextIntent(Activity activity) {
        // Taking the recorded intent off the queue matches each link click to its own screen, and
        // the class check fails on any other target.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootingPrivacyActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
