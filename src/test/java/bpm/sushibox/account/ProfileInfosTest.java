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

import java.util.Locale;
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
        ProfileCustomerActivity infos = typeInfos(home, "sam@sushi.example", "Sam", "Tanaka", "0612345678");
        // The month is zero-based, so 2 is March. Year 1990, month 2, day 5 shows in the field as
        // month/day/year, 03/05/1990, while the server keeps year-month-day, 1990-03-05.
        pickBirthday(infos, 1990, 2, 5);
        assertEquals("03/05/1990", field(infos, R.id.profile_infos_birthday_field).getFieldData());

        Map<String, Object> customer = save(server, infos, "sam@sushi.example");
        // The toast and the profile header are checked on the home screen after returning.
        // waitForText keeps polling until the first and last names appear joined by one space.
        AccountSteps.returnTo(home);
        assertEquals(Languages.getProfileInfosUpdated(), ShadowToast.getTextOfLatestToast());
        assertEquals("Sam", customer.get("first_name"));
        assertEquals("Tanaka", customer.get("last_name"));
        assertEquals("0612345678", customer.get("phone"));
        assertEquals("1990-03-05", customer.get("bday"));
        ShopTestSupport.waitForText(home, "Sam Tanaka");
    }

    @Test
    public void aBirthdayFromAPersianDeviceIsSentWithLatinDigits() {
        StandInServer server = AccountSteps.freshStart();
        ProfileCustomerActivity infos = typeInfos(AccountSteps.openProfile(), "ali@sushi.example", "Ali", "Rezaei", "0611223344");
        pickBirthday(infos, 1990, 2, 5);

        // The default locale is kept so the finally block can restore it. Otherwise every later
        // test in the same JVM would run under fa-IR. The locale is switched only after the date
        // is picked, so it affects only the formatting done at save time, and the stored bday must
        // still use Latin digits.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            assertEquals("1990-03-05", save(server, infos, "ali@sushi.example").get("bday"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void emptyBirthdayIsSavedAsNone() {
        StandInServer server = AccountSteps.freshStart();
        ProfileCustomerActivity infos = typeInfos(AccountSteps.openProfile(), "kim@sushi.example", "Kim", "Sato", "0698765432");
        Map<String, Object> customer = save(server, infos, "kim@sushi.example");
        assertEquals("0698765432", customer.get("phone"));
        // With no date picked, the stored bday must be an empty string: a null or absent value
        // fails this assertEquals.
        assertEquals("", customer.get("bday"));
    }

    /** A new customer opens "My information" and types names and phone. */
    private static ProfileCustomerActivity typeInfos(HomeRootActivity home, String email, String firstname, String lastname, String phone) {
        // Waiting for the email on the info screen confirms it has loaded the new customer's data
        // before any field is typed into.
        AccountSteps.signUp(home, email);
        ProfileCustomerActivity infos = AccountSteps.openLink(home, Languages.getProfileMyInfo(), ProfileCustomerActivity.class);
        ShopTestSupport.waitForText(infos, email);
        field(infos, R.id.profile_infos_firstname_field).setText(firstname);
        field(infos, R.id.profile_infos_lastname_field).setText(lastname);
        field(infos, R.id.profile_infos_phone_field).setText(phone);
        return infos;
    }

    /** Picks the birth date in the field's date picker (month from 0). */
    private static void pickBirthday(ProfileCustomerActivity infos, int year, int month, int day) {
        // Clicking the field opens a DatePickerDialog. The idle() call runs pending main-thread
        // work so the dialog exists before getLatestDialog reads it.
        field(infos, R.id.profile_infos_birthday_field).performClick();
        ShopTestSupport.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button applies the date, and the second idle() lets the field take the new
        // value before the caller reads it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopTestSupport.idle();
    }

    /** Saves the screen and gives the customer as the stand-in now holds it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> save(StandInServer server, ProfileCustomerActivity infos, String email) {
        infos.findViewById(R.id.profile_infos_save_button).performClick();
        // The screen finishes itself once the save has gone through. Polling isFinishing keeps the
        // server read that follows from returning the record as it was before the save.
        ShopTestSupport.waitFor("the save", infos::isFinishing);
        return (Map<String, Object>) server.getCustomer(email).get("customer");
    }

    /**
     * The return type is inferred from the caller's declared type, so an id that belongs to
     * another kind of view throws ClassCastException.
     */
    private static GBProfileBasicField field(ProfileCustomerActivity screen, int id) {
        return screen.findViewById(id);
    }
}
