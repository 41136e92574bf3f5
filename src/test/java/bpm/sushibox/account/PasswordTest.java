package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.login.activities.LoginForgotPasswordV2Activity;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password sends the reset mail through the stand-in, the link of that mail opens the
 * reset screen which sets a new password; from the profile, a password change needs the right
 * current password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private static final String EMAIL = "sam@sushi.example";

    /**
     * Set by mLoginListener on success and polled by the last wait of the password change test.
     */
    private boolean mLoggedIn;

    /** Told when a login ends (the request holds its listener weakly). */
    private final GBApiUserManager.GBApiUserListener mLoginListener = new GBApiUserManager.GBApiUserListener() {
        @Override
        public void onRequestSuccess() {
            mLoggedIn = true;
        }

        @Override
        public void onRequestFailed(String error) {
        }
    };

    @Test
    public void forgottenPasswordIsResetFromTheMailLink() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, EMAIL);
        home = AccountSteps.logOut(home);

        ShopTestSupport.waitForText(home, Languages.getShopConnect());
        home.findViewById(R.id.login_login_button).performClick();
        LoginOrSignupV2Activity login = AccountSteps.follow(home, LoginOrSignupV2Activity.class);
        login.findViewById(R.id.login_forgot_pass_button).performClick();
        LoginForgotPasswordV2Activity forgot = AccountSteps.follow(login, LoginForgotPasswordV2Activity.class);
        // An e-mail without an account is refused with the server's message
        AccountSteps.type(forgot.getWindow().getDecorView(), R.id.login_login_edit, "nobody@sushi.example");
        forgot.findViewById(R.id.view_btn_send).performClick();
        ShopTestSupport.waitFor("the refusal", () -> "No account uses this email address.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());
        AccountSteps.type(forgot.getWindow().getDecorView(), R.id.login_login_edit, EMAIL);
        forgot.findViewById(R.id.view_btn_send).performClick();
        // The forgot screen finishes once the reset mail is sent.
        ShopTestSupport.waitFor("the reset mail", forgot::isFinishing);
        AccountSteps.returnTo(login);
        assertEquals(Languages.getShopSuccessSendPassword(), ShadowToast.getTextOfLatestToast());
        String token = server.getPasswordResetToken(EMAIL);
        assertNotNull(token);

        // The link of the mail: the reset screen of the profile section, for that user and token
        String link = GBLinksManager.getAppBaseURL() + "/profile/pwdreset?user_id="
                + server.getCustomer(EMAIL).get("id") + "&token=" + token;
        // openLink gives the activity that handles the link, and the reset screen is followed from
        // it.
        GBLoginActivity reset = AccountSteps.follow(ShopTestSupport.openLink(link), GBLoginActivity.class);
        ((EditText) reset.findViewById(R.id.login_password_edit)).setText("new-sesame-9");
        ((EditText) reset.findViewById(R.id.login_confirm_password_edit)).setText("new-sesame-9");
        reset.findViewById(R.id.view_btn_change_pass).performClick();
        ShopTestSupport.waitFor("the reset", reset::isFinishing);

        // The login form opened earlier is still there, so it is filled again with the new
        // password.
        AccountSteps.type(login.getWindow().getDecorView(), R.id.login_login_edit, EMAIL);
        AccountSteps.type(login.getWindow().getDecorView(), R.id.login_password_edit, "new-sesame-9");
        login.findViewById(R.id.login_login_or_register_button).performClick();
        ShopTestSupport.waitFor("the login with the new password", () -> GBApiUserManager.instance().isLoggedIn());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, "kim@sushi.example");
        // The profile's info entry appears once the sign-up is done.
        ShopTestSupport.waitForText(home, Languages.getProfileMyInfo());
        ShopTestSupport.clickText(home, Languages.getProfileMyInfo());
        ProfileCustomerActivity infos = AccountSteps.follow(home, ProfileCustomerActivity.class);
        infos.findViewById(R.id.profile_infos_password_button).performClick();
        ProfileActionScreenActivity change = AccountSteps.follow(infos, ProfileActionScreenActivity.class);

        setPasswords(change, "not-my-password", "new-sesame-9");
        change.findViewById(R.id.profile_save_button).performClick();
        ShopTestSupport.waitFor("the refusal", () -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        // AccountSteps.PASSWORD is the password the sign-up used, so this change is accepted.
        setPasswords(change, AccountSteps.PASSWORD, "new-sesame-9");
        change.findViewById(R.id.profile_save_button).performClick();
        ShopTestSupport.waitFor("the change", change::isFinishing);
        AccountSteps.returnTo(infos);
        assertEquals(Languages.getShopChangePasswordSuccess(), ShadowToast.getTextOfLatestToast());
        // Still logged in, with the new password now the one the server knows
        assertTrue(GBApiUserManager.instance().isLoggedIn());
        // A direct login with the new password; mLoginListener sets mLoggedIn when it succeeds.
        GBApiUserManager.instance().doInternLogin(home, "kim@sushi.example", "new-sesame-9", mLoginListener);
        ShopTestSupport.waitFor("a login with the new password", () -> mLoggedIn);
    }

    /**
     * Puts the new password in both the new and the repeat fields, so only the current password
     * can make the change fail.
     */
    private static void setPasswords(ProfileActionScreenActivity screen, String current, String newPassword) {
        ((GBProfileBasicField) screen.findViewById(R.id.profile_current_password_field)).setText(current);
        ((GBProfileBasicField) screen.findViewById(R.id.profile_new_password_field)).setText(newPassword);
        ((GBProfileBasicField) screen.findViewById(R.id.profile_repeat_new_password_field)).setText(newPassword);
    }
}
