/*
 * Signs up, opens the push screen while no push is stored and expects the empty message, then
 * closes it. It then records two received pushes through GBPush and opens the screen again to find
 * both texts. The checks go through a freshly opened screen, so the first visit's list plays no
 * part in the second.
 */
package bpm.sushibox.account;

import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "My notifications" lists the pushes the device received, and says so when there is none.
 */
// A tall screen, so that every link of the profile is on screen.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PushListTest {

    @Test
    public void pushListIsEmptyThenShowsThePushes() {
        AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, "sam@sushi.example");
        // The link is found by its localized label.
        ProfileCustomerPushActivity pushs = AccountSteps.openLink(home, Languages.getProfileMyPushs(), ProfileCustomerPushActivity.class);
        // The empty message is the only sign that an empty list was handled.
        ShopTestSupport.waitForText(pushs, Languages.getProfileNoPush());

        // Finishing the screen and returning to home puts the home activity back in front before
        // its link is clicked again.
        pushs.finish();
        AccountSteps.returnTo(home);

        // The two pushes carry different times; both texts must show, but their order on screen is
        // not checked.
        GBPush.addReceivedPush(new GBPush("Your order is on its way", 1700000000L));
        GBPush.addReceivedPush(new GBPush("New: spicy salmon rolls", 1700090000L));
        pushs = AccountSteps.openLink(home, Languages.getProfileMyPushs(), ProfileCustomerPushActivity.class);
        ShopTestSupport.waitForText(pushs, "New: spicy salmon rolls");
        ShopTestSupport.waitForText(pushs, "Your order is on its way");
    }
}
