package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The customer edits name, phone and birth date in "My information" and saves: the stand-in
 * holds the new values and the profile shows the new name.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfosTest {

    @Test
    public void editedInfosAreSaved() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, "sam@sushi.example");
        ProfileCustomerActivity infos = AccountSteps.openLink(home, Languages.getProfileMyInfo(), ProfileCustomerActivity.class);
        ShopTestSupport.waitForText(infos, "sam@sushi.example");

        field(infos, R.id.profile_infos_firstname_field).setText("Sam");
        field(infos, R.id.profile_infos_lastname_field).setText("Tanaka");
        field(infos, R.id.profile_infos_phone_field).setText("0612345678");
        field(infos, R.id.profile_infos_birthday_field).performClick();
        ShopTestSupport.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopTestSupport.idle();
        assertEquals("03/05/1990", field(infos, R.id.profile_infos_birthday_field).getFieldData());

        infos.findViewById(R.id.profile_infos_save_button).performClick();
        ShopTestSupport.waitFor("the save", infos::isFinishing);
        AccountSteps.returnTo(home);
        assertEquals(Languages.getProfileInfosUpdated(), ShadowToast.getTextOfLatestToast());
        @SuppressWarnings("unchecked")
        Map<String, Object> customer = (Map<String, Object>) server.getCustomer("sam@sushi.example").get("customer");
        assertEquals("Sam", customer.get("first_name"));
        assertEquals("Tanaka", customer.get("last_name"));
        assertEquals("0612345678", customer.get("phone"));
        assertEquals("1990-03-05", customer.get("bday"));
        ShopTestSupport.waitForText(home, "Sam Tanaka");
    }

    private static GBProfileBasicField field(ProfileCustomerActivity screen, int id) {
        return screen.findViewById(id);
    }
}
