package bpm.sushibox.account;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.GBCommerceModule.R;
import bpm.sushibox.ShopTestSupport;
import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "My orders": the customer's orders, newest first, ten a page; an order opens its detail (summary,
 * address, note, items, total), also once the phone is turned, and "buy again" puts its items in
 * the bag.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private static final String EMAIL = "sam@sushi.example";

    @Test
    public void ordersListPagesAndDetailBuysAgain() {
        StandInServer server = AccountSteps.freshStart();
        HomeRootActivity home = AccountSteps.openProfile();
        AccountSteps.signUp(home, EMAIL);
        // The first order has two lines and a note. The eleven after it have one item each, which
        // makes twelve orders, one more than a page of ten plus one.
        Map<String, Object> address = AccountSteps.parisAddress();
        Map<String, Integer> lines = new LinkedHashMap<>();
        lines.put("101", 2);
        lines.put("401", 1);
        String first = server.addPaidOrder(EMAIL, lines, address, "Ring twice please");
        for (int i = 0; i < 11; i++) {
            server.addPaidOrder(EMAIL, Collections.singletonMap("201", 1), address, "");
        }

        ProfileCustomerActivity orders = AccountSteps.openLink(home, Languages.getProfileMyOrders(), ProfileCustomerActivity.class);
        RecyclerView list = orders.findViewById(R.id.list);
        // Ten of the twelve orders, so the first page is full and one more page is left.
        ShopTestSupport.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Scrolling down the list brings the next page
        ShopTestSupport.waitFor("the second page", () -> {
            list.scrollBy(0, 300);
            return list.getAdapter().getItemCount() == 12;
        });
        // With the newest first, the first order added is last, at position 11.
        list.scrollToPosition(11);
        ShopTestSupport.waitForText(orders, "N°#" + number(first));

        // A tall screen, so that the whole detail of the order is on screen
        RuntimeEnvironment.setQualifiers("w360dp-h2400dp");

        ShopTestSupport.clickText(orders, "N°#" + number(first));
        // Turning the phone keeps one detail of the order
        ProfileOrderDetailActivity detail = AccountSteps.turn(AccountSteps.follow(orders, ProfileOrderDetailActivity.class));
        // One fragment after the turn means the recreated activity did not add a second detail.
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
        ShopTestSupport.waitForText(detail, "Home delivery");
        ShopTestSupport.waitForText(detail, "3 rue Oberkampf");
        ShopTestSupport.waitForText(detail, "Ring twice please");
        ShopTestSupport.waitForText(detail, "Salmon maki");
        ShopTestSupport.waitForText(detail, "California roll");
        // 2 x 5.50 + 8.00, and 4.90 of delivery
        ShopTestSupport.waitForText(detail, "23,90");

        ShopTestSupport.clickText(detail, Languages.getCommerceOrdersBuyAgain());
        String customerId = (String) server.getCustomer(EMAIL).get("id");
        // Map equality ignores order, so the bag must hold exactly 101 ×2 and 401 ×1.
        ShopTestSupport.waitFor("the bag filled again", () -> server.getBagQuantities(customerId).equals(lines));
        ShopTestSupport.waitFor("the bag section", () -> {
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && "bag".equals(next.getStringExtra("sectionId"));
        });
        assertEquals(HomeRootActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * An order id of 7 is shown as N°#SB7.
     */
    private static String number(String orderId) {
        return "SB" + orderId;
    }
}
