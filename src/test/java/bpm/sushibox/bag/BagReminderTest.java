/*
 * Starts the app on its first section with two salmon maki and one spicy tuna roll in the device's
 * bag, and waits for the bag reminder dialog. It checks the dialog's items and subtotal, then goes
 * through three starts, each clicking one of the dialog's buttons. The buttons open a product's
 * detail, the bag section and the checkout. After each click the started intent is checked and the
 * dialog must be gone. The last display is moved 25 hours back before the second and third starts
 * so that the reminder shows again.
 */
package bpm.sushibox.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A start with items left in the bag shows the bag reminder over the first section, with those
 * items and the subtotal; each of its buttons closes it and opens a product, the bag section or
 * the checkout. A day later the next start shows it again.
 */
@RunWith(RobolectricTestRunner.class)
public class BagReminderTest {

    @Test
    public void reminderShowsTheBagAndOpensProductBagAndCheckout() {
        StandInServer server = ShopTestSupport.freshServer();
        server.putInBag(StatsManager.getDeviceUdid(), "101", 2);
        // The subtotal is 2 × 5,50 + 7,20 = 18,20, the amount expected in the dialog.
        server.putInBag(StatsManager.getDeviceUdid(), "201", 1);

        HomeRootActivity home = BagTestSupport.start("home_widgets");
        DialogFragment reminder = BagTestSupport.waitForReminder(home);
        ShopTestSupport.waitForText(home, "Spicy tuna roll");
        ShopTestSupport.waitForText(home, "18,20 €");
        // Clicking a line of the reminder opens the detail of that line's product.
        BagTestSupport.reminderRow(reminder, "Salmon maki").performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(CatalogProductDetailActivity.class.getName(), product.getComponent().getClassName());
        CatalogProductDetailActivity.ProductDetailsDataExtra data = (CatalogProductDetailActivity.ProductDetailsDataExtra) product.getSerializableExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY");
        // The extra names both the product and the exact variant of the clicked line.
        assertEquals("1", data.getSelectedProductId());
        assertEquals("101", data.getSelectedVariantId());
        // Running pending work lets the dialog close before its state is checked.
        ShopTestSupport.idle();
        // isAdded false means the dialog was dismissed, not merely hidden.
        assertFalse(reminder.isAdded());

        // Moving the last display 25 hours back puts it past the reminder's delay, so the next
        // start may show it again.
        BagTestSupport.setLastReminderHoursAgo(25);
        home = BagTestSupport.start("home_widgets");
        reminder = BagTestSupport.waitForReminder(home);
        // The see button opens the home activity on the bag section rather than showing the bag
        // inside the dialog.
        reminder.getDialog().findViewById(R.id.view_see_button).performClick();
        Intent bag = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), bag.getComponent().getClassName());
        assertEquals("bag", bag.getStringExtra("sectionId"));
        ShopTestSupport.idle();
        assertFalse(reminder.isAdded());

        // The second display was recorded too, so the time is moved back once more before the
        // third start.
        BagTestSupport.setLastReminderHoursAgo(25);
        home = BagTestSupport.start("home_widgets");
        reminder = BagTestSupport.waitForReminder(home);
        // The checkout button opens the checkout of the bag section, as the bag's own checkout
        // button does.
        reminder.getDialog().findViewById(R.id.view_checkout_button).performClick();
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(CommerceCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("bag", checkout.getStringExtra("sectionId"));
        ShopTestSupport.idle();
        assertFalse(reminder.isAdded());
    }
}
