package bpm.sushibox.payment;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer;
import com.obvizo.v2.commerce.core.common.views.GBCardInputView;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What the payment tests share: a guest's checkout of the bag section brought to an order ready to
 * pay, choosing a payment method and paying, following the screens the app opens, and the
 * shopper's browser on an outside payment page. Tests using it run on a tall screen
 * (@Config qualifiers) so that every block of the checkout list is laid out.
 */
final class PaymentSteps {

    /**
     * A guest address, unrelated to the data tests' account; the success screens print it.
     */
    static final String EMAIL = "ada@example.org";

    final HomeRootActivity home;
    final CommerceCheckoutActivity checkout;

    private PaymentSteps(HomeRootActivity home, CommerceCheckoutActivity checkout) {
        this.home = home;
        this.checkout = checkout;
    }

    /**
     * Puts two salmon maki and a california roll in this device's bag, opens the bag section,
     * taps its checkout button and fills the checkout as a guest (contact, billing address,
     * terms): the order then only lacks a payment method.
     */
    static PaymentSteps readyToPay(StandInServer server) {
        // Both lines go into the device's bag on the server before the app opens it.
        server.putInBag(StatsManager.getDeviceUdid(), "101", 2);
        server.putInBag(StatsManager.getDeviceUdid(), "401", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        // Opens the home screen directly on the bag section.
        intent.putExtra("sectionId", "bag");
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        // The button can exist before it is shown or enabled, so all three are required before the
        // tap.
        ShopTestSupport.waitFor("the bag's checkout button", () -> {
            View button = home.findViewById(bpm.sushibox.R.id.btn_checkout);
            return button != null && button.isShown() && button.isEnabled();
        });
        home.findViewById(bpm.sushibox.R.id.btn_checkout).performClick();
        CommerceCheckoutActivity checkout = ShopTestSupport.follow(home, CommerceCheckoutActivity.class);
        PaymentSteps steps = new PaymentSteps(home, checkout);
        // The forms are filled only once the checkout has its order.
        ShopTestSupport.waitFor("the checkout order", () -> steps.viewModel().getMOrderLiveData().getValue() != null);
        steps.settle();

        int billing = R.id.view_userform_billing;
        // Typed in groups with a settle between them, so the updates from one group land before
        // the next group is typed.
        steps.type(billing, R.id.view_tv_address_field, "3 rue Royale");
        steps.type(billing, R.id.view_tv_zipcode_field, "75008");
        steps.type(billing, R.id.view_tv_city_field, "Paris");
        steps.settle();
        steps.type(billing, R.id.view_tv_firstname_field, "Ada");
        steps.type(billing, R.id.view_tv_lastname_field, "Lovelace");
        steps.type(billing, R.id.view_tv_email_field, EMAIL);
        steps.type(billing, R.id.view_tv_phonenumber_field, "0612345678");
        steps.settle();
        // Found by its label; the checkout blocks stay laid out only on the tall screen.
        steps.toggle("I accept the terms of service and the privacy policy.");
        steps.settle();
        return steps;
    }

    CommerceCheckoutViewModel viewModel() {
        // The key "bag" has to match the checkout's own view model; another key would create a
        // new, empty view model.
        return ViewModelProviders.of(checkout).get("bag", CommerceCheckoutViewModel.class);
    }

    /** The id of the checkout's order. */
    String orderId() {
        // Only valid once the order has loaded, as readyToPay waits for it.
        return viewModel().getMOrderLiveData().getValue().id;
    }

    /** Taps the payment method showing that name. */
    void choose(String paymentMethod) {
        tap(paymentMethod);
        settle();
    }

    /** Taps the checkout's pay button. */
    void proceed() {
        tap("Proceed to payment");
        ShopTestSupport.idle();
    }

    /**
     * What the shopper's browser does on an outside payment page that sends it on: the address
     * the page sends it to.
     */
    static String redirectOf(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The 302 is read and its Location kept, not followed to the return address.
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return location;
        } catch (IOException e) {
            // A network failure fails the test with its cause.
            throw new AssertionError(e);
        }
    }

    /** Waits for the requests and delayed updates in flight to settle. */
    void settle() {
        // At least 1.5 s, and no longer loading: isLoading can be false for a moment before a
        // delayed update starts. For example, a request begun 1 s after typing would be missed by
        // a check of isLoading alone.
        long end = System.currentTimeMillis() + 1500;
        ShopTestSupport.waitFor("checkout to settle", () -> System.currentTimeMillis() > end
                && Boolean.FALSE.equals(viewModel().getMIsLoading().getValue()));
    }

    private void type(int formId, int fieldId, String text) {
        View field = checkout.findViewById(formId).findViewById(fieldId);
        // Fields are one of these two types; any other type gives a ClassCastException.
        if (field instanceof GBMatEditText) {
            ((GBMatEditText) field).getEditText().setText(text);
        } else {
            ((GBProfileBasicField) field).getEditText().setText(text);
        }
    }

    private void toggle(String label) {
        View view = ShopTestSupport.findText(checkout.getWindow().getDecorView(), label);
        CompoundButton box = null;
        // Climbs from the label until an ancestor holds a CompoundButton, so the box found is the
        // one nearest the label.
        while (box == null) {
            view = (View) view.getParent();
            box = ShopTestSupport.findView(view, CompoundButton.class);
        }
        box.performClick();
    }

    /** The names of the payment methods the checkout offers, top to bottom. */
    List<String> paymentMethodsShown() {
        ViewGroup buttons = ShopTestSupport.findView(checkout.getWindow().getDecorView(), CommerceCheckoutPaymentContainer.class)
                .findViewById(R.id.view_rd_btn_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Hidden entries are not offered, so they are left out.
            if (buttons.getChildAt(i).isShown()) {
                names.add(((TextView) buttons.getChildAt(i).findViewById(R.id.view_tv_title)).getText().toString());
            }
        }
        return names;
    }

    /** The card form of the card payment method. */
    GBCardInputView cardForm() {
        return ShopTestSupport.findView(checkout.getWindow().getDecorView(), GBCardInputView.class);
    }

    /** The address the web view of an outside payment screen opened. */
    static String pageOf(Activity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** The web view of an outside payment screen is sent on to that address (a page's redirect). */
    static void browserGoesTo(Activity screen, String url) {
        WebView web = webView(screen);
        // Calls the web view's client as the web view would on a redirect, so the app's own
        // handling of the address runs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static WebView webView(Activity screen) {
        return ShopTestSupport.findView(screen.getWindow().getDecorView(), WebView.class);
    }

    /** Taps the view showing that text (or its first clickable parent). */
    void tap(String text) {
        ShopTestSupport.clickText(checkout, text);
    }

}
