package bpm.sushibox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): starts the stand-in server, opens HomeRootActivity on the section
 * named by -Dsection (the first one otherwise) and prints what the screen shows, top to bottom;
 * with -Dproduct=<position>, it then taps the product at that position of the section's list and
 * prints the product's screen; with -Dlink=<url>, the app is opened with that link, as when it is
 * tapped in another app, and the screen the link opens is printed.
 * Not run by `mvn test` (surefire only picks *Test classes); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Data goes back to the seed, so each run prints the same screens.
        ShopTestSupport.freshServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        String section = System.getProperty("section");
        // An empty -Dsection= counts as absent, and the first section opens.
        if (section != null && !section.isEmpty()) {
            intent.putExtra("sectionId", section);
        }
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            // The component is set explicitly, so no filter matching happens here, unlike
            // ShopTestSupport.openLink; the activity only sees a VIEW action with data.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        ActivityController<HomeRootActivity> controller = Robolectric.buildActivity(HomeRootActivity.class, intent).setup();
        // Waits in real time so the section's requests come back before printing.
        settle();
        print(controller.get().getCurrentSectionId(), controller.get());
        if (link != null && !link.isEmpty()) {
            // If the link started no screen, next is null and printNext throws
            // NullPointerException.
            printNext(controller.get(), "link");
        }
        String product = System.getProperty("product");
        if (product != null && !product.isEmpty()) {
            // Taps the product at that position of the section's list and shows its screen
            RecyclerView list = controller.get().findViewById(R.id.list);
            // A value that is not a number throws NumberFormatException.
            int position = Integer.parseInt(product);
            // The row must be laid out first: findViewByPosition returns null for rows not laid
            // out, and the click would then throw.
            list.scrollToPosition(position);
            ShopTestSupport.idle();
            list.getLayoutManager().findViewByPosition(position).performClick();
            printNext(controller.get(), "product " + position);
        }
    }

    /**
     * Opens the screen that the given one started and prints it.
     */
    private static void printNext(Activity from, String title) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component name, so any screen type can be opened
        // and printed.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        print(title, screen);
    }

    /**
     * Lets the screen's requests come back and the screen settle.
     */
    private static void settle() throws InterruptedException {
        // -Dwait in milliseconds, default 3000; the full time always passes, with no early exit
        // once the screen is ready.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) {
            ShopTestSupport.idle();
            Thread.sleep(20);
        }
    }

    private static void print(String title, Activity screen) {
        System.out.println("==== Screen: " + title);
        for (String text : ShopTestSupport.screenTexts(screen)) {
            System.out.println(text);
        }
        System.out.println("====");
    }
}
