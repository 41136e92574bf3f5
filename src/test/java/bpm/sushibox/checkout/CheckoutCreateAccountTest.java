package bpm.sushibox.checkout;

import static bpm.sushibox.checkout.CheckoutSignupTest.assertSignedUp;
import static bpm.sushibox.checkout.CheckoutSignupTest.fillAddressAndAccept;
import static bpm.sushibox.checkout.CheckoutSignupTest.freshStart;

import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The optional sign-up of the classic checkout: a guest of a shop with guest orders chooses to
 * create an account, which proceeding creates before the payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class CheckoutCreateAccountTest {

    @Test
    public void guestChoosesToCreateAnAccount() {
        StandInServer server = freshStart();
        CheckoutScreen checkout = CheckoutScreen.openFromBag(server, "401", 2);
        // The guest's email goes in the billing form; this shop allows guest orders, so there are
        // no login fields.
        checkout.type(R.id.view_userform_billing, R.id.view_tv_email_field, "ada@example.org");
        fillAddressAndAccept(checkout, "Ada");
        // The password field is typed after the toggle.
        checkout.toggle(Languages.getCommerceCheckoutCreateAccount());
        checkout.type(R.id.view_edt_password_input, "engine-1843");
        // Lets the delayed form updates reach the checkout before proceeding.
        checkout.settle();

        checkout.tap(Languages.getCommerceCheckoutProceed());
        assertSignedUp(server, "ada@example.org", "Ada");
    }
}
