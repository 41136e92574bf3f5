/*
 * Starts the home screen, asks the repository to load one catalog section and polls that section's
 * LiveData until loading ends with products. It then checks the titles and prices in the order the
 * section lists them, and that no further page is announced.
 */
package bpm.sushibox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import bpm.sushibox.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog section's products, as the catalog list's view model has the repository load them.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogProductsTest {

    @Test
    public void theRepositoryLoadsTheProductsOfASection() {
        ShopTestSupport.freshServer();
        Robolectric.buildActivity(HomeRootActivity.class).setup();

        // "shop_spicy": collection Sushi, tag spicy, cheapest first (settings.json)
        CommerceRepository.getInstance().loadProducts("shop_spicy", 1, null, true, true);
        // The section's data holder is fetched with the same key used for the load, so it is the
        // one being filled.
        CatalogListRepositoryData section = CommerceRepository.getInstance().getCatalogListRepositoryData("shop_spicy", true);

        // The list counts as loaded only when the loading flag is off and the variant list is
        // non-null and not empty.
        ShopTestSupport.waitFor("the section's products", () -> !section.getIsLoading().getValue()
                && section.getVariants().getValue() != null && !section.getVariants().getValue().isEmpty());
        List<String> titles = new ArrayList<>();
        for (GBVariant variant : section.getVariants().getValue()) {
            titles.add(variant.getProduct().title + " " + variant.price);
        }
        // The prices 4.2, 7.2 and 13.5 rise step by step, which matches the section's
        // cheapest-first order.
        assertEquals(List.of("Chili edamame 4.2", "Spicy tuna roll 7.2", "Dragon roll 13.5"), titles);
        // All three products fit on one page, so no further page is expected.
        assertFalse(section.hasMorePages());
    }
}
