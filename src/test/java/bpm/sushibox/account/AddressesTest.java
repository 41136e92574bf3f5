package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * "My addresses": two addresses added (the state guessed from the zip code, a missing city
 * refused), the second made the default, the first deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    private static final String EMAIL = "sam@sushi.example";

    @Test
    public void addTwoSetTheDefaultAndDeleteOne() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, EMAIL);
        ProfileCustomerActivity addresses = AccountSteps.openLink(home, Languages.getProfileMyAddresses(), ProfileCustomerActivity.class);
        // With no address yet the list shows its empty state, whose action button is what opens
        // the first form.
        ShopTestSupport.waitForText(addresses, Languages.getShopProfileNoAddress());

        addresses.findViewById(R.id.empty_action_button).performClick();
        ProfileActionScreenActivity form = AccountSteps.follow(addresses, ProfileActionScreenActivity.class);
        // A null city leaves the city field blank, so the first save must be refused.
        fill(form, "Sam", "Tanaka", "3 rue Oberkampf", "75011", null);
        // Paris zip code: the state is guessed as Ile-de-France
        ShopTestSupport.waitFor("the guessed state", () -> "Île-de-France".equals(((GBProfileDropdown) form.findViewById(R.id.profile_add_address_state_field)).getFieldData()));
        form.findViewById(R.id.profile_add_address_save_button).performClick();
        // The test only idles here and does not wait on a condition, because the point is that
        // nothing happens.
        ShopTestSupport.idle();
        // The city is mandatory: nothing is sent without it
        assertFalse(form.isFinishing());
        assertEquals(0, addressesOf(server).size());
        field(form, R.id.profile_add_address_city_field).setText("Paris");
        form.findViewById(R.id.profile_add_address_save_button).performClick();
        ShopTestSupport.waitFor("the first address", form::isFinishing);
        AccountSteps.returnTo(addresses);

        ShopTestSupport.waitForText(addresses, "3 rue Oberkampf");
        // Once the list has a row, a new address is started from the add text rather than from the
        // empty-state button.
        ShopTestSupport.clickText(addresses, Languages.getProfileAddAdress());
        ProfileActionScreenActivity secondForm = AccountSteps.follow(addresses, ProfileActionScreenActivity.class);
        fill(secondForm, "Sam", "Tanaka", "8 quai Saint-Vincent", "69001", "Lyon");
        ShopTestSupport.waitFor("the guessed state", () -> "Auvergne-Rhône-Alpes".equals(((GBProfileDropdown) secondForm.findViewById(R.id.profile_add_address_state_field)).getFieldData()));
        secondForm.findViewById(R.id.profile_add_address_save_button).performClick();
        ShopTestSupport.waitFor("the second address", secondForm::isFinishing);
        AccountSteps.returnTo(addresses);
        ShopTestSupport.waitForText(addresses, "8 quai Saint-Vincent");
        List<Map<String, Object>> saved = addressesOf(server);
        assertEquals(2, saved.size());
        assertEquals("FR-ARA", saved.get(1).get("state"));

        String lyon = (String) saved.get(1).get("id");
        // Clicking a row's radio makes it the default: the server's default_shipping_address and
        // the row's selected state are both checked.
        row(addresses, lyon).getShopRadioView().performClick();
        ShopTestSupport.waitFor("the new default", () -> lyon.equals(customerOf(server).get("default_shipping_address")));
        ShopTestSupport.waitFor("the selected row", () -> row(addresses, lyon).isSelected());

        String paris = (String) saved.get(0).get("id");
        // Modify puts the lists in edit mode, which makes each row's delete control clickable.
        ShopTestSupport.clickText(addresses, Languages.getModify());
        row(addresses, paris).findViewById(R.id.btn_left_delete_container).performClick();
        ShopTestSupport.waitFor("the deletion", () -> addressesOf(server).size() == 1);
        // row returns null once no child carries that id, which shows the row was removed from the
        // list.
        ShopTestSupport.waitFor("the row to go", () -> row(addresses, paris) == null);
        assertEquals(lyon, addressesOf(server).get(0).get("id"));
    }

    /**
     * Fills one address form in order: names and street first, then a wait until the country
     * dropdown reads France, then the zip code, and the city only when it is not null.
     */
    private static void fill(ProfileActionScreenActivity form, String firstName, String lastName, String street, String zipcode, String city) {
        field(form, R.id.profile_add_address_firstname_field).setText(firstName);
        field(form, R.id.profile_add_address_lastname_field).setText(lastName);
        field(form, R.id.profile_add_address_address_field).setText(street);
        // The zip code is typed once the countries are there (the shop's country, France, chosen)
        ShopTestSupport.waitFor("the countries", () -> "France".equals(((GBProfileDropdown) form.findViewById(R.id.profile_add_address_country_field)).getFieldData()));
        field(form, R.id.profile_add_address_zipcode_field).getEditText().setText(zipcode);
        if (city != null) {
            field(form, R.id.profile_add_address_city_field).setText(city);
        }
    }

    /**
     * findViewById is generic, so a view of another type under that id fails with a
     * ClassCastException here.
     */
    private static GBProfileBasicField field(ProfileActionScreenActivity form, int id) {
        return form.findViewById(id);
    }

    /** The row of that address id, or null. */
    private static ShopRadioButtonContainer row(ProfileCustomerActivity screen, String addressId) {
        // Rows carry their address id as the view tag. Children that are not
        // ShopRadioButtonContainer are skipped, so other views in the container are never matched.
        ViewGroup container = screen.findViewById(R.id.profile_addresses_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ShopRadioButtonContainer && addressId.equals(child.getTag())) {
                return (ShopRadioButtonContainer) child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> customerOf(StandInServer server) {
        return (Map<String, Object>) server.getCustomer(EMAIL).get("customer");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> addressesOf(StandInServer server) {
        return (List<Map<String, Object>>) customerOf(server).get("addresses");
    }
}
