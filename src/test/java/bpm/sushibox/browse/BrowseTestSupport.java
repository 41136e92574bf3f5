package bpm.sushibox.browse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the search, widgets, policies and services tests share: opening a section from the start,
 * finding views, reading every row of a list and pulling a list for its next page.
 */
final class BrowseTestSupport {

    private BrowseTestSupport() {
    }

    /** Starts the app on the given section, as a link naming that section does. */
    static ActivityController<HomeRootActivity> startOn(String sectionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        // The controller is returned so callers can still drive the lifecycle or call get().
        ActivityController<HomeRootActivity> home = Robolectric.buildActivity(HomeRootActivity.class, intent).setup();
        ShopTestSupport.idle();
        return home;
    }

    /** Waits until the app's request threads have nothing left to run. */
    static void waitForBackgroundWork() {
        GBThreadPoolExecutor executor = GBThreadPoolExecutor.instance();
        // The wait ends when every task submitted so far is counted as done. A request queued
        // after that point is not waited for.
        ShopTestSupport.waitFor("the background requests", () -> executor.getTaskCount() == executor.getCompletedTaskCount());
    }

    /** The first shown view of that type under root (root included), or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // A hidden view hides its whole subtree, so nothing under it is returned even when it is
        // visible itself.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    /**
     * Taps the text as a finger does: the tap goes to the text's view or, when that view does not
     * take taps, to the nearest enclosing view that does (a button around its label).
     */
    static void tapText(View root, String text) {
        View view = ShopTestSupport.findText(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        // The climb stops at the top view when no ancestor takes taps, and the click then goes to
        // that top view.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view of a row of the list, scrolled into the screen. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out. A row that was never laid out has no holder.
        list.scrollToPosition(position);
        ShopTestSupport.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("Row " + position + " of " + list.getAdapter().getItemCount() + " is not shown");
        }
        return holder.itemView;
    }

    /** Each row of the list as the texts it shows, joined by " | ", scrolling the list to each. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // The item count is read again on each turn, so rows appended while scrolling are also
        // read.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            List<String> texts = new ArrayList<>();
            collectTexts(row(list, position), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are trimmed and blank ones skipped. They are collected depth-first, in child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            into.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Scrolls the list inside the pull layout to its end, then drags the finger up by 200 pixels
     * there, as a shopper asks for the next page.
     */
    static void pullUp(ViewGroup pullLayout, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShopTestSupport.idle();
        float x = pullLayout.getWidth() / 2f;
        // The finger goes down at y 300, moves to 280 and then to 100, and lifts at 100, a drag of
        // 200 pixels upward.
        float[] ys = {300, 280, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), actions[i], x, ys[i], 0);
            pullLayout.dispatchTouchEvent(event);
            // Each event is recycled after it is dispatched, because it was taken from the pool by
            // obtain.
            event.recycle();
        }
        ShopTestSupport.idle();
    }
}
