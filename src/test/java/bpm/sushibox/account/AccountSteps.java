package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Steps the account tests share: opening the profile section, following the screens it starts,
 * typing in fields and clicking rows by their text, signing up and logging out.
 */
final class AccountSteps {

    /**
     * Every sign-up here uses this password.
     */
    static final String PASSWORD = "sesame-123";

    /** The controllers of the screens opened here, to move them through their lifecycle. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private AccountSteps() {
    }

    /**
     * Puts the stand-in back to its seed and the app back to a logged-out user (the tests of a
     * class share the app's singletons).
     */
    static StandInServer freshStart() {
        // Controllers of an earlier test are dropped, so its activities are not moved through
        // their lifecycle again.
        StandInServer server = ShopTestSupport.freshServer();
        CONTROLLERS.clear();
        // Logs out only a logged-in user; an app already logged out is left as is.
        if (GBCommerceModuleManager.getInstance().isModuleActivated() && GBApiUserManager.instance().isLoggedIn()) {
            GBApiUserManager.instance().doLocalLogout();
        }
        return server;
    }

    /** Starts the app on the profile section. */
    static HomeRootActivity openProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        // "profile" must be a section id of the settings.
        intent.putExtra("sectionId", "profile");
        return open(HomeRootActivity.class, intent);
    }

    /**
     * Opens the screen the activity started last, which must be of that class; the activity goes
     * to the background as it does under the new screen.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the opening screen's name when nothing was started.
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<?> below = CONTROLLERS.get(from);
        // Only a resumed screen is paused and then stopped, which keeps the lifecycle order valid;
        // a screen not opened here, or already stopped, is left as is.
        if (below != null && ((LifecycleOwner) from).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            below.pause().stop();
        }
        return open(type, intent);
    }

    /** Back on that screen once the screen above it closed: it restarts and resumes. */
    static void returnTo(Activity activity) {
        // The activity must have been opened here and stopped by follow; otherwise get() is null
        // and this throws NullPointerException.
        CONTROLLERS.get(activity).restart().resume();
        ShopTestSupport.idle();
    }

    /** The screen as the system builds it again when the phone is turned. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T turn(T activity) {
        // recreate() gives a new activity instance, so the old key is removed and the new one
        // stored for later follow and returnTo calls.
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity).recreate();
        CONTROLLERS.put(controller.get(), controller);
        ShopTestSupport.idle();
        return controller.get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() brings the screen to resumed and visible, as after a normal start.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        ShopTestSupport.idle();
        return controller.get();
    }

    /** A delivery address in Paris, in the fields the checkout sends. */
    static Map<String, Object> parisAddress() {
        Map<String, Object> address = new HashMap<>();
        address.put("first_name", "Sam");
        address.put("last_name", "Tanaka");
        address.put("street", "3 rue Oberkampf");
        address.put("zipcode", "75011");
        address.put("city", "Paris");
        address.put("country", "FR");
        return address;
    }

    /** Runs the main looper for that long, while background requests complete. */
    static void settle(long millis) {
        // Always waits the full time, with no condition to end it early.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShopTestSupport.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The view must be a GBMatEditText; an id that is not under root gives null and a
     * NullPointerException.
     */
    static void type(View root, int fieldId, String text) {
        ((GBMatEditText) root.findViewById(fieldId)).setText(text);
    }
    /** Clicks the profile section's link with that title and opens the screen it starts. */
    static <T extends Activity> T openLink(HomeRootActivity home, String title, Class<T> type) {
        // Waits first, since the section's links appear only once it has loaded.
        ShopTestSupport.waitForText(home, title);
        ShopTestSupport.clickText(home, title);
        return follow(home, type);
    }

    /**
     * Logs out from the profile section. The app then starts again from its root (on its first
     * section); the new root is returned, showing the profile section again.
     */
    static HomeRootActivity logOut(HomeRootActivity home) {
        ShopTestSupport.clickText(home, Languages.getProfileLogout());
        ShopTestSupport.waitFor("the logout", () -> !GBApiUserManager.instance().isLoggedIn());
        // The logout starts a new root screen; it is waited for before it is followed.
        ShopTestSupport.waitFor("the app's restart", () -> shadowOf(home).peekNextStartedActivity() != null);
        HomeRootActivity root = follow(home, HomeRootActivity.class);
        // The new root opens on its first section, so the profile section is clicked again below.
        assertEquals(root.getRootSectionIds().get(0), root.getCurrentSectionId());
        ViewGroup bar = root.findViewById(bpm.sushibox.R.id.root_navigation_bar);
        bar.getChildAt(root.getRootSectionIds().indexOf("profile")).performClick();
        ShopTestSupport.idle();
        return root;
    }

    /** Signs up from the logged-out profile section, until the app holds the new user. */
    static void signUp(HomeRootActivity home, String email) {
        home.findViewById(R.id.login_signup_button).performClick();
        LoginOrSignupV2Activity signup = follow(home, LoginOrSignupV2Activity.class);
        type(signup.getWindow().getDecorView(), R.id.login_login_edit, email);
        type(signup.getWindow().getDecorView(), R.id.login_password_edit, PASSWORD);
        ((CheckBox) signup.findViewById(R.id.signup_terms_checkbox)).setChecked(true);
        signup.findViewById(R.id.login_login_or_register_button).performClick();
        // Waits for the logged-in user, then for the screen to close, in that order.
        ShopTestSupport.waitFor("the sign-up", () -> GBApiUserManager.instance().isLoggedIn());
        ShopTestSupport.waitFor("the sign-up screen to close", signup::isFinishing);
        // home was stopped by follow, so it is restarted and resumed here.
        returnTo(home);
    }
}
