package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The login and sign-up forms refuse what the server refuses (an e-mail already used, a wrong
 * password) with the server's message, and an empty e-mail before asking the server; the user
 * stays logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

    @Test
    public void signUpAndLoginRefusals() {
        AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, "sam@sushi.example");
        // logOut gives back a home activity, which the rest of the test uses.
        home = AccountSteps.logOut(home);

        ShopTestSupport.waitForText(home, Languages.getShopConnect());
        home.findViewById(R.id.login_signup_button).performClick();
        LoginOrSignupV2Activity signup = AccountSteps.follow(home, LoginOrSignupV2Activity.class);
        AccountSteps.type(signup.getWindow().getDecorView(), R.id.login_login_edit, "sam@sushi.example");
        AccountSteps.type(signup.getWindow().getDecorView(), R.id.login_password_edit, AccountSteps.PASSWORD);
        ((CheckBox) signup.findViewById(R.id.signup_terms_checkbox)).setChecked(true);
        signup.findViewById(R.id.login_login_or_register_button).performClick();
        ShopTestSupport.waitFor("the server's answer", () -> "An account already uses this email address.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GBApiUserManager.instance().isLoggedIn());
        assertFalse(signup.isFinishing());
        // The sign-up form is closed by hand and home resumed, so the login button can be clicked.
        signup.finish();
        AccountSteps.returnTo(home);

        home.findViewById(R.id.login_login_button).performClick();
        LoginOrSignupV2Activity login = AccountSteps.follow(home, LoginOrSignupV2Activity.class);
        AccountSteps.type(login.getWindow().getDecorView(), R.id.login_password_edit, AccountSteps.PASSWORD);
        login.findViewById(R.id.login_login_or_register_button).performClick();
        // A plain idle is enough, since this refusal shows a message from the app's own texts
        // rather than a server answer.
        ShopTestSupport.idle();
        assertEquals(Languages.getShopErrorEmailRequired(), ShadowToast.getTextOfLatestToast());

        AccountSteps.type(login.getWindow().getDecorView(), R.id.login_login_edit, "sam@sushi.example");
        AccountSteps.type(login.getWindow().getDecorView(), R.id.login_password_edit, "wrong-password");
        login.findViewById(R.id.login_login_or_register_button).performClick();
        ShopTestSupport.waitFor("the server's answer", () -> "Wrong e-mail or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GBApiUserManager.instance().isLoggedIn());
        assertFalse(login.isFinishing());
    }
}
