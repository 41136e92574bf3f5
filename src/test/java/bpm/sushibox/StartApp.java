package bpm.sushibox;

import android.content.Intent;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): starts the stand-in server, opens HomeRootActivity on the section
 * named by -Dsection (the first one otherwise) and prints what the screen shows, top to bottom.
 * Not run by `mvn test` (surefire only picks *Test classes); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopTestSupport.freshServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        String section = System.getProperty("section");
        if (section != null && !section.isEmpty()) {
            intent.putExtra("sectionId", section);
        }
        ActivityController<HomeRootActivity> controller = Robolectric.buildActivity(HomeRootActivity.class, intent).setup();
        // Lets the screen's requests come back and the screen settle.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) {
            ShopTestSupport.idle();
            Thread.sleep(20);
        }
        System.out.println("==== Screen: " + controller.get().getCurrentSectionId());
        for (String text : ShopTestSupport.screenTexts(controller.get())) {
            System.out.println(text);
        }
        System.out.println("====");
    }
}
