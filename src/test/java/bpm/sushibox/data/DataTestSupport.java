package bpm.sushibox.data;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import bpm.sushibox.ShopTestSupport;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * What the data-layer tests share: starting the app with nobody logged in, the bag request, and
 * signing up or logging in through the user manager.
 */
final class DataTestSupport {

    /**
     * logIn only succeeds once signUp has created this account on the same fresh server.
     */
    static final String EMAIL = "ana@example.com";
    static final String PASSWORD = "sushi-lover";

    private DataTestSupport() {
    }

    /**
     * Starts the app with nobody logged in: a test run before in the same JVM may have left a
     * user logged in whose session the fresh server no longer knows.
     */
    static HomeRootActivity startLoggedOut() {
        if (GBApiUserManager.instance().isLoggedIn()) {
            GBApiUserManager.instance().doLocalLogout();
        }
        return Robolectric.buildActivity(HomeRootActivity.class).setup().get();
    }

    /**
     * The app's request for the bag of the device or of the logged-in customer, and its answer.
     */
    static CommerceAPIResponse<GBBag> requestBag() {
        // The callback may set the answer from another thread, and the waiting test thread must
        // see it; null means no answer yet.
        AtomicReference<CommerceAPIResponse<GBBag>> answer = new AtomicReference<>();
        BagAPIManager.getBag(answer::set);
        ShopTestSupport.waitFor("the bag request's answer", () -> answer.get() != null);
        return answer.get();
    }

    /** Signs up with EMAIL and PASSWORD, which logs the new customer in. */
    static void signUp(Activity activity) {
        Outcome outcome = new Outcome();
        GBApiCommerceUserManager.instance().doInternCreate(activity, "Ana", EMAIL, PASSWORD, outcome);
        outcome.await("the sign-up");
    }

    /** Logs in with EMAIL and PASSWORD. */
    static void logIn(Activity activity) {
        Outcome outcome = new Outcome();
        GBApiCommerceUserManager.instance().doInternLogin(activity, EMAIL, PASSWORD, outcome);
        outcome.await("the login");
    }

    /**
     * The user manager's answer (it holds its listener weakly: the caller keeps this one until
     * the answer).
     */
    private static final class Outcome implements GBApiUserManager.GBApiUserListener {
        /**
         * Null until the manager answers, then true or false; volatile because the callback writes
         * it while the wait polls it.
         */
        private volatile Boolean mSuccess;
        private volatile String mError;

        @Override
        public void onRequestSuccess() {
            mSuccess = true;
        }

        @Override
        public void onRequestFailed(String error) {
            // Written before mSuccess, so a false seen by await always comes with its error
            // message.
            mError = error;
            mSuccess = false;
        }

        void await(String what) {
            ShopTestSupport.waitFor(what, () -> mSuccess != null);
            // On success mError is still null, but the message is only shown when the assertion
            // fails.
            assertTrue(what + " failed: " + mError, mSuccess);
        }
    }
}
