package bpm.sushibox.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2ShortFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2SocialFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login template of the settings picks the profile section's login screen: the short one
 * opens the sign-up form, the social one logs in from the section itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTemplatesTest {

    @Test
    public void shortTemplateSignsUpAndSocialTemplateLogsInInPlace() throws JSONException {
        StandInServer server = AccountSteps.freshStart();
        Settings.getSettingsJson().getJSONObject("login").put("template", "SHORT");
        HomeRootActivity home = AccountSteps.openProfile();
        assertTrue(loginFragment(home) instanceof UserLoginV2ShortFragment);
        AccountSteps.signUp(home, "sam@sushi.example");
        assertNotNull(server.getCustomer("sam@sushi.example"));
        home = AccountSteps.logOut(home);

        Settings.getSettingsJson().getJSONObject("login").put("template", "SOCIAL");
        home = AccountSteps.openProfile();
        assertTrue(loginFragment(home) instanceof UserLoginV2SocialFragment);
        // The social fragment's fields are in home's own window, with no login activity followed.
        AccountSteps.type(home.getWindow().getDecorView(), R.id.login_login_edit, "sam@sushi.example");
        AccountSteps.type(home.getWindow().getDecorView(), R.id.login_password_edit, AccountSteps.PASSWORD);
        home.findViewById(R.id.login_login_button).performClick();
        ShopTestSupport.waitFor("the login", () -> GBApiUserManager.instance().isLoggedIn());
        ShopTestSupport.waitForText(home, "sam@sushi.example");
    }

    private static Fragment loginFragment(HomeRootActivity home) {
        // Two levels: the section in the root container, found with the app's R, then the login
        // fragment in the section's child manager, found with the module's R; if no section is
        // found, the next line throws a NullPointerException.
        Fragment section = home.getSupportFragmentManager().findFragmentById(bpm.sushibox.R.id.root_section_container);
        return section.getChildFragmentManager().findFragmentById(R.id.profile_login_container);
    }
}
