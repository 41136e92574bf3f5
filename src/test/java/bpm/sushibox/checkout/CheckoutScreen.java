package bpm.sushibox.checkout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The checkout as the shopper reaches it (the bag section's checkout button, then the checkout
 * screen it starts) and what the checkout tests do on it. Tests using it run on a tall screen
 * (@Config qualifiers) so that every block of the checkout list is laid out.
 */
final class CheckoutScreen {

    final CommerceCheckoutActivity activity;

    private CheckoutScreen(CommerceCheckoutActivity activity) {
        this.activity = activity;
    }

    /**
     * Puts the lines (variant id, quantity, ...) in this device's bag, opens the bag section and
     * taps its checkout button; returns once the checkout shows its order and has settled.
     */
    static CheckoutScreen openFromBag(StandInServer server, Object... lines) {
        // Arguments come in pairs (String variant id, Integer quantity). An odd count runs past
        // the array; other types fail the casts.
        for (int i = 0; i < lines.length; i += 2) {
            server.putInBag(StatsManager.getDeviceUdid(), (String) lines[i], (Integer) lines[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        intent.putExtra("sectionId", "bag");
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        // The button must be shown and enabled, not just present in the layout.
        ShopTestSupport.waitFor("the bag's checkout button", () -> {
            View button = home.findViewById(bpm.sushibox.R.id.btn_checkout);
            return button != null && button.isShown() && button.isEnabled();
        });
        home.findViewById(bpm.sushibox.R.id.btn_checkout).performClick();
        // Robolectric only records the start, so the checkout activity is built here from the
        // recorded intent.
        Intent checkoutIntent = shadowOf(home).getNextStartedActivity();
        CheckoutScreen screen = new CheckoutScreen(Robolectric.buildActivity(CommerceCheckoutActivity.class, checkoutIntent).setup().get());
        // Waits until there is an order and nothing is loading.
        ShopTestSupport.waitFor("the checkout's order", () -> screen.order() != null && !screen.isLoading());
        screen.settle();
        return screen;
    }

    CommerceCheckoutViewModel viewModel() {
        // get with a key returns the model stored under that key; any other key gives a fresh
        // model without the checkout's order.
        return ViewModelProviders.of(activity).get("bag", CommerceCheckoutViewModel.class);
    }

    GBOrder order() {
        return viewModel().getMOrderLiveData().getValue();
    }

    /** What keeps the order from being paid now, as the checkout works it out. */
    ReadyToPayState readyToPayState() {
        return viewModel().getReadyToPayState();
    }

    /** The reason the checkout gave when "Proceed to payment" was last tapped too early. */
    ReadyToPayState shownState() {
        return viewModel().getMReadyToPayStateLive().getValue();
    }

    private boolean isLoading() {
        // A null flag counts as loading; only an explicit false means done.
        return !Boolean.FALSE.equals(viewModel().getMIsLoading().getValue());
    }

    /**
     * Lets the delayed form updates (sent a second after the last edit) and the requests in
     * flight complete.
     */
    void settle() {
        // 1500 ms covers the one-second delay of form updates, with margin. It also has to see no
        // loading after that.
        long end = System.currentTimeMillis() + 1500;
        ShopTestSupport.waitFor("the checkout to settle", () -> System.currentTimeMillis() > end && !isLoading());
    }

    /** The first view of that class on the checkout. */
    <T extends View> T block(Class<T> type) {
        return ShopTestSupport.findView(activity.getWindow().getDecorView(), type);
    }

    /** Types the text into the field with that id inside the view with id blockId. */
    void type(int blockId, int fieldId, String text) {
        type(activity.findViewById(blockId), fieldId, text);
    }

    /** Types the text into the only field with that id. */
    void type(int fieldId, String text) {
        type(activity.getWindow().getDecorView(), fieldId, text);
    }

    /** Types as the shopper does: the field gets the focus, then the text. */
    static void type(View block, int fieldId, String text) {
        View field = block.findViewById(fieldId);
        // The field must be a GBMatEditText or a GBProfileBasicField; any other view fails the
        // cast.
        EditText editText = field instanceof GBMatEditText ? ((GBMatEditText) field).getEditText() : ((GBProfileBasicField) field).getEditText();
        editText.requestFocus();
        editText.setText(text);
    }

    /** Taps the view showing that text (through its first clickable parent). */
    void tap(String text) {
        tap(activity, text);
    }

    static void tap(Activity screen, String text) {
        tapWithin(screen.getWindow().getDecorView(), text);
    }

    static void tapWithin(View root, String text) {
        View view = ShopTestSupport.findText(root, text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\"");
        }
        // The view with the text is often not clickable itself; its row or button is.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the view showing a text that contains that part. */
    static void tapContaining(Activity screen, String part) {
        // Taps the first match in the order screenTexts gives.
        for (String text : ShopTestSupport.screenTexts(screen)) {
            if (text.contains(part)) {
                tap(screen, text);
                return;
            }
        }
        throw new AssertionError("Nothing shows \"" + part + "\": " + ShopTestSupport.screenTexts(screen));
    }

    /** Flips the switch or check box that goes with that label. */
    void toggle(String label) {
        View view = ShopTestSupport.findText(activity.getWindow().getDecorView(), label);
        CompoundButton box = null;
        // Climbs from the label until an ancestor holds a CompoundButton, then takes the first one
        // inside it.
        while (box == null) {
            view = (View) view.getParent();
            box = ShopTestSupport.findView(view, CompoundButton.class);
        }
        box.performClick();
    }

    /** Picks the entry at that position of the dropdown with that id. */
    void pick(int dropdownId, int position) {
        ((GBProfileDropdown) activity.findViewById(dropdownId)).getSpinner().setSelection(position);
    }

    /** Picks the entry of the dropdown with that id. */
    void pick(int dropdownId, String entry) {
        Spinner spinner = ((GBProfileDropdown) activity.findViewById(dropdownId)).getSpinner();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches String.valueOf of each item, so items must print exactly as the entry.
            if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("No \"" + entry + "\" in the dropdown");
    }

    /** Taps the link with that text, in the text that shows it. */
    void tapLink(String link) {
        TextView view = (TextView) findContaining(activity.getWindow().getDecorView(), link);
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(link);
        // Takes the spans over the first character of the first occurrence; with no ClickableSpan
        // there, index 0 throws.
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(view);
    }

    /** The text of the view with that id inside the view with id blockId. */
    String text(int blockId, int viewId) {
        return ((TextView) activity.findViewById(blockId).findViewById(viewId)).getText().toString();
    }

    private static View findContaining(View view, String text) {
        // Only shown views count, so a hidden view with the same text never matches.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest order on the stand-in server, as its checkout API gives it. */
    static Map<String, Object> serverOrder(StandInServer server) {
        List<Map<String, Object>> orders = server.getOrders();
        // The last order is the latest; with no orders this throws.
        return orders.get(orders.size() - 1);
    }

    /** An amount as the shop writes prices (settings' price format): "19,00 €". */
    static String euros(Object amount) {
        // Locale.FRANCE writes a comma decimal and two places: 19 gives "19,00 €".
        return String.format(java.util.Locale.FRANCE, "%.2f €", ((Number) amount).doubleValue());
    }
}
