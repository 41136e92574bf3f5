package bpm.sushibox.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailBaseFragment;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.stats.StatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * A product opened from a catalog list: its parts, its options and quantity, and the bag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ProductDetailTest {

    /** Green tea: size Small / Large, temperature Hot / Iced; Large and Iced is out of stock. */
    private static final int GREEN_TEA_ROW = 3;
    /**
     * The row of ramune soda in the same title-sorted list, which has 24 in stock.
     */
    private static final int RAMUNE_SODA_ROW = 6;

    @Test
    public void aProductGoesToTheBagWithTheChosenOptionsAndQuantity() {
        StandInServer server = ShopTestSupport.freshServer();
        CatalogProductDetailActivity detail = openProductFromList(GREEN_TEA_ROW);
        View page = currentPage(detail);
        ShopTestSupport.waitForText(detail, "Japanese sencha, hot or iced.");
        ShopTestSupport.waitForText(detail, "2,50 €");
        ShopTestSupport.waitForText(detail, "Temperature");
        // Until an option is chosen, the page's cell list holds exactly one item.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.cell_recyclerview)).getAdapter().getItemCount());

        // Position 1 of option 0 selects Large, which raises the price from 2,50 € to 3,50 €.
        // Option 1 stays at its first value, Hot.
        chooseOption(page, 0, 1);
        ShopTestSupport.waitForText(detail, "3,50 €");
        assertEquals("Large", optionShown(page, 0));
        assertEquals("Hot", optionShown(page, 1));

        View addToBag = page.findViewById(R.id.add_product_fixed_container);
        Spinner quantity = addToBag.findViewById(R.id.quantity_spinner);
        // performClick returns true when the spinner opens its drop-down. Position 10 is the "10+"
        // entry, and position 2 gives quantity 3, as the bag check below shows.
        assertTrue(quantity.performClick());
        assertEquals("10+", quantity.getAdapter().getItem(10));
        quantity.setSelection(2);
        addToBag.findViewById(R.id.btn_addtocart).performClick();

        String udid = StatsManager.getDeviceUdid();
        ShopTestSupport.waitFor("3 large hot teas in the bag", () -> Map.of("503", 3).equals(server.getBagQuantities(udid)));
    }

    @Test
    public void aTurnedScreenKeepsTheProductOnItsPage() {
        ShopTestSupport.freshServer();
        CatalogProductDetailActivity shown = openProductFromList(GREEN_TEA_ROW);
        // This builds a second instance from the same intent and runs it to resumed. recreate()
        // then destroys and rebuilds it as a configuration change does, and the product and its
        // add-to-bag bar must survive that.
        CatalogProductDetailActivity turned = Robolectric.buildActivity(CatalogProductDetailActivity.class, shown.getIntent()).setup().recreate().get();
        ShopTestSupport.waitForText(turned, "Japanese sencha, hot or iced.");
        assertEquals(View.VISIBLE, currentPage(turned).findViewById(R.id.add_product_fixed_container).getVisibility());
    }

    @Test
    public void anOutOfStockCombinationShowsOutOfStockAndCannotBeAdded() {
        ShopTestSupport.freshServer();
        CatalogProductDetailActivity detail = openProductFromList(GREEN_TEA_ROW);
        View page = currentPage(detail);
        ShopTestSupport.waitForText(detail, "2,50 €");

        chooseOption(page, 0, 1);
        ShopTestSupport.waitForText(detail, "3,50 €");
        // Position 1 of option 1 is Iced. Large with Iced is the out-of-stock pair, so the price
        // is hidden and both the add button and the quantity spinner are disabled.
        chooseOption(page, 1, 1);

        ShopTestSupport.waitForText(detail, "Out of stock");
        assertEquals(View.GONE, page.findViewById(R.id.price_container).getVisibility());
        View addToBag = page.findViewById(R.id.add_product_fixed_container);
        assertFalse(addToBag.findViewById(R.id.btn_addtocart).isEnabled());
        assertFalse(addToBag.findViewById(R.id.quantity_spinner).isEnabled());
    }

    @Test
    public void theCustomQuantityDialogRefusesEmptyZeroAndMoreThanTheStock() {
        ShopTestSupport.freshServer();
        // Ramune soda: 24 in stock
        CatalogProductDetailActivity detail = openProductFromList(RAMUNE_SODA_ROW);
        View page = currentPage(detail);
        ShopTestSupport.waitForText(detail, "3,20 €");
        Spinner quantity = page.findViewById(R.id.add_product_fixed_container).findViewById(R.id.quantity_spinner);

        // "10+" opens the dialog
        quantity.setSelection(10);
        ShopTestSupport.idle();
        // Selecting "10+" shows an AlertDialog whose quantity_edit field takes the custom amount.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText entry = dialog.findViewById(R.id.quantity_edit);

        // Confirming an empty entry keeps the dialog open and shows the validation message. A zero
        // entry is refused in the same way next.
        confirm(dialog);
        assertTrue(dialog.isShowing());
        ShopTestSupport.waitForText(detail, "Please enter a valid quantity.");

        entry.setText("0");
        confirm(dialog);
        assertTrue(dialog.isShowing());

        // More than the stock: the entry becomes the stock
        entry.setText("30");
        confirm(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("24", entry.getText().toString());
        ShopTestSupport.waitForText(detail, "Not enough stock");

        // The clamped 24 is now within the stock, so this confirm is accepted: the dialog closes
        // and the spinner shows 24.
        confirm(dialog);
        assertFalse(dialog.isShowing());
        ShopTestSupport.waitFor("24 in the quantity selector", () -> "24".equals(quantityShown(quantity)));
    }

    @Test
    public void aScreenTurnedWithTheQuantityDialogOpenStillShowsItsProduct() {
        ShopTestSupport.freshServer();
        CatalogProductDetailActivity shown = openProductFromList(RAMUNE_SODA_ROW);
        ActivityController<CatalogProductDetailActivity> screen = Robolectric.buildActivity(CatalogProductDetailActivity.class, shown.getIntent()).setup();
        ShopTestSupport.waitForText(screen.get(), "3,20 €");
        Spinner quantity = currentPage(screen.get()).findViewById(R.id.add_product_fixed_container).findViewById(R.id.quantity_spinner);
        // Position 10 opens the quantity dialog. The screen is then recreated while the dialog is
        // up, and the product's price must still be shown.
        quantity.setSelection(10);
        ShopTestSupport.idle();

        CatalogProductDetailActivity turned = screen.recreate().get();
        ShopTestSupport.waitForText(turned, "3,20 €");
    }

    @Test
    public void aSimilarItemOpensItsProduct() {
        ShopTestSupport.freshServer();
        CatalogProductDetailActivity detail = openProductFromList(GREEN_TEA_ROW);
        View page = currentPage(detail);
        ShopTestSupport.waitForText(detail, "You may also like");
        RecyclerView similar = page.findViewById(R.id.similar_container).findViewById(R.id.list);
        // findViewByPosition returns null until the first similar item has been laid out, so the
        // test waits before tapping it.
        ShopTestSupport.waitFor("the similar item", () -> similar.getLayoutManager().findViewByPosition(0) != null);

        similar.getLayoutManager().findViewByPosition(0).performClick();

        // Tapping the similar item opens a second detail screen, this time for ramune soda.
        CatalogProductDetailActivity ramune = ShopTestSupport.follow(detail, CatalogProductDetailActivity.class);
        ShopTestSupport.waitForText(ramune, "Ramune soda");
        ShopTestSupport.waitForText(ramune, "The marble-bottle lemonade.");
    }

    /**
     * Opens the card section "shop_card" (sorted by title) and taps the product at that row.
     */
    static CatalogProductDetailActivity openProductFromList(int row) {
        HomeRootActivity home = QuickBuyTest.openCards();
        RecyclerView list = home.findViewById(R.id.list);
        // The list is scrolled and left to settle first because findViewByPosition returns null
        // for a row that is not laid out.
        list.scrollToPosition(row);
        ShopTestSupport.idle();
        list.getLayoutManager().findViewByPosition(row).performClick();
        return ShopTestSupport.follow(home, CatalogProductDetailActivity.class);
    }

    /**
     * The view of the pager page on screen.
     */
    static View currentPage(AppCompatActivity detail) {
        // The fragment manager can hold several pager pages at once. Only the one that
        // isSelectedFragment reports as shown is used, and an AssertionError is raised if none is.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CatalogDetailBaseFragment && ((CatalogDetailBaseFragment) fragment).isSelectedFragment()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No page on screen");
    }

    private static CatalogProductOptionsSelectorView option(View page, int index) {
        ViewGroup options = page.findViewById(R.id.options_list);
        // Option selectors are added to options_list after the product loads, so the test waits
        // until the child at index exists.
        ShopTestSupport.waitFor("option " + index, () -> options.getChildCount() > index);
        return (CatalogProductOptionsSelectorView) options.getChildAt(index);
    }

    /**
     * Picks the value at that position in the option's list, as the drop-down does.
     */
    private static void chooseOption(View page, int index, int valuePosition) {
        // setSelection triggers the spinner's selection listener as a user's pick would, and
        // idle() lets the price and stock update run.
        option(page, index).getOptionSpinner().setSelection(valuePosition);
        ShopTestSupport.idle();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShopTestSupport.idle();
    }

    private static String quantityShown(Spinner quantity) {
        // This reads the text of the selected row's view. That view exists only once the spinner
        // has been laid out.
        return ((TextView) quantity.getSelectedView().findViewById(R.id.dropdown_value_selection)).getText().toString();
    }

    private static String optionShown(View page, int index) {
        Spinner spinner = option(page, index).getOptionSpinner();
        return ((TextView) spinner.getSelectedView().findViewById(R.id.dropdown_value_selection)).getText().toString();
    }
}
