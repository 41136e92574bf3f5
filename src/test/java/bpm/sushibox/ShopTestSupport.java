package bpm.sushibox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bpm.sushibox.stubs.StandInServer;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests and the start command share: the stand-in server, waiting for the app's
 * background work, and reading what a screen shows.
 */
public final class ShopTestSupport {

    private ShopTestSupport() {
    }

    /** Starts the stand-in server once per JVM and puts its data back to the seed. */
    public static StandInServer freshServer() {
        // The reset runs on every call, so data changed by an earlier test does not leak into the
        // next one.
        StandInServer server = StandInServer.start();
        server.reset();
        return server;
    }

    /** Lets the main looper run what is due and what comes within the next frames. */
    public static void idle() {
        // Advances the paused main looper by 50 ms, running tasks due up to then (about three 16
        // ms frames).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the main looper while background requests complete, until the condition holds; fails
     * after 15 seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Deadline on the wall clock, not looper time: background requests run on real threads, so
        // the loop must really wait.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            // Checked after idling, so results posted back to the main thread are applied first.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // Gives background threads time between looper runs; at 20 ms or more per pass,
                // the 15 s deadline allows at most about 750 passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen (activity and any dialog on it) shows the given text. */
    public static void waitForText(Activity activity, String text) {
        // The message is built once, before waiting, so on timeout it lists the texts shown at the
        // start.
        waitFor("\"" + text + "\" on screen, showing " + screenTexts(activity),
                () -> screenTexts(activity).stream().anyMatch(t -> t.contains(text)));
    }

    /**
     * The shopper taps a link in another app: the phone opens the app's screen that takes it (by
     * the manifest's filters), here the start screen, which follows the link.
     */
    public static HomeRootActivity openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // resolveActivity returns null when no manifest filter takes the URL; the URL as message
        // tells which link failed.
        assertEquals(url, HomeRootActivity.class.getName(), target == null ? null : target.activityInfo.name);
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        // Lets the activity act on the link before returning.
        idle();
        return home;
    }

    /** Opens the screen that the activity started, which must be of that type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("No screen was opened from " + from.getClass().getSimpleName() + ", showing " + screenTexts(from));
        }
        // For an intent without an explicit component, getComponent() is null and this throws
        // NullPointerException.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The first view of that type under root (root included, shown or not), or null. */
    public static <T extends View> T findView(View root, Class<T> type) {
        // Root is checked first, visibility is ignored, and children are searched depth-first in
        // child order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        // A hidden (INVISIBLE or GONE) view hides its whole subtree, so none of it is searched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Whole-text match, unlike the substring match of waitForText; contentEquals also accepts
        // styled CharSequence text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing that text, through its nearest clickable parent. */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" on screen, showing " + screenTexts(activity));
        }
        // Row texts are often not clickable themselves, so the click goes to the nearest clickable
        // ancestor; without one, the topmost view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the click's posted work before the caller reads the screen.
        idle();
    }

    /**
     * The text of each visible view of the activity and of the dialog shown over it, top to bottom
     * then left to right.
     */
    public static List<String> screenTexts(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // Only the latest dialog is read, and only while it is showing and has a window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        // Sorted by on-screen y, then x, so dialog texts interleave with activity texts by
        // position: a view at (10, 200) comes before one at (0, 300).
        views.sort((a, b) -> {
            int[] la = new int[2];
            int[] lb = new int[2];
            a.getLocationOnScreen(la);
            b.getLocationOnScreen(lb);
            return la[1] != lb[1] ? Integer.compare(la[1], lb[1]) : Integer.compare(la[0], lb[0]);
        });
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            // The cast holds because collect only adds TextViews.
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so empty fields still show what they ask for.
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            // Texts are trimmed; blank ones are dropped.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        return texts;
    }

    private static void collect(View view, List<View> into) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for views fully clipped or scrolled out, so they are left
        // out of the texts.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }
}
