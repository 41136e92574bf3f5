package bpm.sushibox.bag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment;
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import bpm.sushibox.R;
import bpm.sushibox.ShopTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * What the bag tests share: starting the app on a section, finding a bag row, swiping it, the bag
 * reminder and its last display date.
 */
final class BagTestSupport {

    private BagTestSupport() {
    }

    /** Starts the app on the given section, as a link or the navigation bar would. */
    static HomeRootActivity start(String sectionId) {
        // The section travels in the "sectionId" extra. The reminder and repeat-order intents
        // carry the same key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        // Idling runs the first requests and the layout before the activity is returned.
        ShopTestSupport.idle();
        return home;
    }

    /** The bag row showing that product title, or null. */
    static BagListItemView row(Activity activity, String title) {
        return findRow(activity.getWindow().getDecorView(), title);
    }

    /** The price a bag row shows. */
    static String price(BagListItemView row) {
        return ((TextView) row.findViewById(R.id.tv_price)).getText().toString();
    }

    private static BagListItemView findRow(View view, String title) {
        // Only visible rows match, so a row that is hidden but still attached counts as gone. The
        // removal tests wait for null on this.
        if (view instanceof BagListItemView && view.getVisibility() == View.VISIBLE
                && title.contentEquals(((BagListItemView) view).mTvTitle.getText())) {
            return (BagListItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BagListItemView found = findRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags the finger from the right end of the view to its left end, through the activity. */
    static void swipeLeft(Activity activity, View view) {
        // With the view at x 0 and 400 wide, the drag runs from 395 to 5 in 10 moves of 39 pixels
        // each, 20 ms apart, with the up at 220 ms. The 5-pixel insets keep both ends inside the
        // view.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float y = location[1] + view.getHeight() / 2f;
        float fromX = location[0] + view.getWidth() - 5;
        float toX = location[0] + 5;
        long down = SystemClock.uptimeMillis();
        // The events go through the decor view, so the parents can intercept them as they would a
        // finger.
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            float x = fromX + (toX - fromX) * i / steps;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * (steps + 1), MotionEvent.ACTION_UP, toX, y, 0));
        ShopTestSupport.idle();
    }

    /** Waits for the bag reminder over the activity. */
    static DialogFragment waitForReminder(HomeRootActivity home) {
        // The reminder is found by its fragment tag, so the test waits until it is added, not
        // merely until it is drawn.
        ShopTestSupport.waitFor("the bag reminder", () -> home.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG()) != null);
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG());
    }

    /** The reminder's row showing that product title. */
    static BagReminderItemView reminderRow(DialogFragment reminder, String title) {
        return findReminderRow(reminder.getDialog().getWindow().getDecorView(), title);
    }

    private static BagReminderItemView findReminderRow(View view, String title) {
        // Unlike findRow, this match does not check visibility.
        if (view instanceof BagReminderItemView && title.contentEquals(((TextView) view.findViewById(R.id.view_tv_title)).getText())) {
            return (BagReminderItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BagReminderItemView found = findReminderRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Where the reminder keeps the date it was last shown (BagReminderManager). */
    private static SharedPreferences reminderPreferences() {
        // The file name carries the sandbox prefix, so it is the same file the app reads and
        // writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Context.MODE_PRIVATE);
    }

    /** Makes the reminder's last display that many hours ago. */
    static void setLastReminderHoursAgo(int hours) {
        // commit writes synchronously, so the next start already reads the earlier date.
        reminderPreferences().edit().putLong("lastReminderDisplayDate", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours)).commit();
    }

    /** Hours since the reminder's last display (a huge number when it never showed). */
    static double lastReminderHoursAgo() {
        // A missing date reads as 0, which gives hours since the epoch. 3600000 is the number of
        // milliseconds in an hour.
        return (System.currentTimeMillis() - reminderPreferences().getLong("lastReminderDisplayDate", 0)) / 3600000.0;
    }
}
