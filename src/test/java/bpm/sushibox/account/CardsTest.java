package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.common.views.GBCardInputView;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * "My cards": the saved cards are listed with the default one selected; another one is made the
 * default and one is deleted. A new card goes to the card processor, whose stand-in never
 * confirms it, so no card is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Used by cardsOf and sources, so those helpers only read this account's cards.
     */
    private static final String EMAIL = "sam@sushi.example";

    @Test
    public void listSetTheDefaultAndDelete() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, EMAIL);
        // addCard returns the card's id, and the rows are tagged with that id. The test expects
        // the first card added to be the default, as the wait on its selected row shows.
        String visa = server.addCard(EMAIL, "visa", "4242", 12, 2030);
        String mastercard = server.addCard(EMAIL, "mastercard", "4444", 6, 2031);

        ProfileCustomerActivity cards = AccountSteps.openLink(home, Languages.getProfileMyCards(), ProfileCustomerActivity.class);
        // Each row shows the brand in capitals and the last four digits after masking dots.
        ShopTestSupport.waitForText(cards, "VISA •••• 4242");
        ShopTestSupport.waitForText(cards, "MASTERCARD •••• 4444");
        ShopTestSupport.waitFor("the default card selected", () -> row(cards, visa).isSelected());

        row(cards, mastercard).getShopRadioView().performClick();
        ShopTestSupport.waitFor("the new default", () -> mastercard.equals(cardsOf(server).get("default_source")));
        ShopTestSupport.waitFor("the selected row", () -> row(cards, mastercard).isSelected() && !row(cards, visa).isSelected());

        ShopTestSupport.clickText(cards, Languages.getModify());
        row(cards, visa).findViewById(R.id.btn_left_delete_container).performClick();
        ShopTestSupport.waitFor("the deletion", () -> sources(server).size() == 1);
        ShopTestSupport.waitFor("the row to go", () -> row(cards, visa) == null);
        assertEquals(mastercard, sources(server).get(0).get("id"));
    }

    @Test
    public void aNewCardStopsAtTheCardProcessor() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        // A second account, whose empty card list is read through sourcesOf.
        AccountSteps.signUp(home, "kim@sushi.example");
        ProfileCustomerActivity cards = AccountSteps.openLink(home, Languages.getProfileMyCards(), ProfileCustomerActivity.class);
        ShopTestSupport.waitForText(cards, Languages.getProfileNoCard());

        cards.findViewById(R.id.empty_action_button).performClick();
        ProfileActionScreenActivity form = AccountSteps.follow(cards, ProfileActionScreenActivity.class);
        GBCardInputView input = form.findViewById(R.id.card_input_view);
        input.setCardNumber("4242424242424242");
        input.setCardExpiry(12, 2030);
        input.setCardCVC("123");
        input.setCardOwnersName("Kim Sato");
        // Idling lets the input view take in the typed values before getCardObject is checked.
        ShopTestSupport.idle();
        View save = form.findViewById(R.id.profile_add_card_save_button);
        // A non-null card object means the entry passed the form's own checks, so the save goes on
        // to the network.
        assertNotNull(input.getCardObject());
        save.performClick();
        ShopTestSupport.idle();
        // The shop gave its setup intent (a refusal would close the dialog with a message); the
        // processor never confirms it: the screen keeps waiting and no card is saved
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        // Time passes, and the dialog still showing afterwards means no answer ended the wait.
        AccountSteps.settle(2000);
        assertTrue(waiting.isShowing());
        // No toast at all, so no error message was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, sourcesOf(server, "kim@sushi.example").size());
    }

    /**
     * Same lookup as for addresses, in the cards container and with the card id as the tag;
     * returns null when no row matches.
     */
    private static ShopRadioButtonContainer row(ProfileCustomerActivity screen, String cardId) {
        ViewGroup container = screen.findViewById(R.id.profile_cards_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ShopRadioButtonContainer && cardId.equals(child.getTag())) {
                return (ShopRadioButtonContainer) child;
            }
        }
        return null;
    }

    /** The saved cards as the stand-in's card list gives them. */
    private static Map<String, Object> cardsOf(StandInServer server) {
        // The card list as a map: its sources list and its default_source id.
        return server.getCards(EMAIL);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sources(StandInServer server) {
        return (List<Map<String, Object>>) cardsOf(server).get("sources");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sourcesOf(StandInServer server, String email) {
        return (List<Map<String, Object>>) server.getCards(email).get("sources");
    }
}
