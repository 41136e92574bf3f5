package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.SettingsConstants;

import java.util.Locale;

import bpm.sushibox.R;

/**
 * Small UI helpers: unit conversion, colours, generated backgrounds, screen sizes and keyboard.
 */
public class UiUtils {

    /**
     * Corner radius of rounded field and button backgrounds, in dp.
     */
    private static final float ROUNDED_CORNER_DP = 6f;
    /**
     * Error fields always get this border, whatever border colour the field normally has.
     */
    private static final int ERROR_BORDER_COLOR = Color.RED;
    /**
     * Side of the generated radio button drawable, in dp.
     */
    private static final float RADIO_SIZE_DP = 20f;

    /**
     * dp to pixels with the application's display metrics, rounded to the nearest pixel.
     */
    public static int convertDpToPixel(float dp) {
        // Uses the application's display metrics, not those of any particular view's context.
        return convertDpToPixel(dp, GBApplication.getAppContext());
    }

    public static int convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounded rather than truncated, e.g. 6dp at density 2.625 gives 15.75, which becomes 16
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Replaces the alpha of a colour by an opacity between 0 and 1 (values outside are clamped),
     * e.g. addOpacity(0xFF000000, 0.5f) gives 0x80000000.
     */
    public static int addOpacity(int color, float opacity) {
        // Clamping keeps alpha within 0 to 255, e.g. 0.5 gives round(127.5) = 128 = 0x80 and 1.7
        // gives 255.
        float clamped = Math.max(0f, Math.min(1f, opacity));
        int alpha = Math.round(clamped * 255);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * CSS form of a colour, alpha included, e.g. "rgba(255,0,0,0.50)".
     */
    public static String colorForCss(int color) {
        // Locale.US keeps the decimal point a dot; in a locale such as French, %.2f would write
        // "0,50", which is not valid CSS.
        return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color), Color.blue(color),
                Color.alpha(color) / 255f);
    }

    /**
     * Top of child measured from the top of parent (child must be inside parent), e.g. a field at
     * top 40 in a block at top 100 of the form gives 140 for the form.
     */
    public static int calculateTopOffsetChildToParent(View child, View parent) {
        int offset = 0;
        View current = child;
        // Stops at parent or at the root. The parent's own top is never added, and a child outside
        // parent gets its offset from the root of the tree.
        while (current != null && current != parent) {
            offset += current.getTop();
            ViewParent viewParent = current.getParent();
            current = viewParent instanceof View ? (View) viewParent : null;
        }
        return offset;
    }

    /**
     * A tinted copy of the drawable, so other users of the same resource keep their colours.
     */
    public static Drawable createColoredDrawable(Drawable drawable, int color) {
        // mutate() keeps the filter from reaching other drawables of the same resource; the
        // drawable passed in is itself the one tinted.
        Drawable colored = drawable.mutate();
        // SRC_IN keeps the drawable's shape and alpha and replaces its colours with color.
        colored.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return colored;
    }

    /**
     * Rectangle filled with color and a 1dp border; cornerRadius is in dp.
     */
    public static Drawable createRectangleBackground(int color, int cornerRadius, int strokeColor) {
        // The cast holds because the two-argument overload always builds a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createRectangleBackground(color, cornerRadius);
        drawable.setStroke(convertDpToPixel(1f), strokeColor);
        return drawable;
    }

    /**
     * Rectangle filled with color, without border; cornerRadius is in dp.
     */
    public static Drawable createRectangleBackground(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // Callers pass dp; the conversion to pixels happens here.
        drawable.setCornerRadius(convertDpToPixel(cornerRadius));
        return drawable;
    }

    /**
     * Rounded rectangle filled with color; with hasStroke it gets a 1dp border of strokeColor.
     */
    public static Drawable createRoundedBackground(int color, int strokeColor, boolean hasStroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(convertDpToPixel(ROUNDED_CORNER_DP));
        if (hasStroke) {
            drawable.setStroke(convertDpToPixel(1f), strokeColor);
        }
        return drawable;
    }

    /**
     * Oval without a border. It has no intrinsic size, so it takes the bounds of the view it
     * backs.
     */
    public static Drawable createOvalBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Oval filled with color and a 1dp border of strokeColor.
     */
    public static Drawable createOvalBackground(int color, int strokeColor) {
        // The cast holds because the one-argument overload always builds a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createOvalBackground(color);
        drawable.setStroke(convertDpToPixel(1f), strokeColor);
        return drawable;
    }

    /**
     * Normal background of a form field: fill and 1dp border, with rounded corners when rounded.
     */
    public static Drawable createFieldBackground(Context context, int backgroundColor, int borderColor, boolean rounded) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setStroke(convertDpToPixel(1f, context), borderColor);
        if (rounded) {
            drawable.setCornerRadius(convertDpToPixel(ROUNDED_CORNER_DP, context));
        }
        return drawable;
    }

    /**
     * Background of a form field in error: the normal fill with a red border.
     */
    public static Drawable createFieldErrorBackground(Context context, int backgroundColor, boolean rounded) {
        return createFieldBackground(context, backgroundColor, ERROR_BORDER_COLOR, rounded);
    }

    /**
     * Transparent rectangle with a 1dp border, drawn around a picture.
     */
    public static Drawable generateBackgroundBorder(Context context, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(convertDpToPixel(1f, context), borderColor);
        return drawable;
    }

    public static Drawable generateGradientBackground(GBSettingsGradient gradient) {
        return gradient.generateDrawable();
    }

    /**
     * The gradient when it is enabled, otherwise the plain colour.
     */
    public static Drawable getGradientOrColorDrawable(GBSettingsGradient gradient, int color) {
        if (gradient != null && gradient.isEnabled()) {
            return gradient.generateDrawable();
        }
        return new ColorDrawable(color);
    }

    /**
     * Radio button drawable: a ring of borderColor filled with color, with a dot of selectedColor
     * in the middle when the view is selected.
     */
    public static StateListDrawable generateRadioButtonStyle(int color, int selectedColor, int borderColor) {
        // Worked numbers: at density 3 the size is 60 px, and dotInset is 15 px on each side, so
        // the dot is 30 px, half the ring.
        int size = convertDpToPixel(RADIO_SIZE_DP);

        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(color);
        ring.setStroke(convertDpToPixel(1.5f), borderColor);
        ring.setSize(size, size);

        // This is a second ring rather than reusing ring, because a drawable has one set of bounds
        // and one callback and cannot sit in two states.
        GradientDrawable selectedRing = new GradientDrawable();
        selectedRing.setShape(GradientDrawable.OVAL);
        selectedRing.setColor(color);
        selectedRing.setStroke(convertDpToPixel(1.5f), borderColor);
        selectedRing.setSize(size, size);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(selectedColor);
        LayerDrawable selected = new LayerDrawable(new Drawable[]{selectedRing, dot});
        int dotInset = size / 4;
        // Layer 1 is the dot; layer 0, the ring, keeps the full size.
        selected.setLayerInset(1, dotInset, dotInset, dotInset, dotInset);

        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, and the empty set matches
        // everything, so the selected state must be added before it.
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[]{}, ring);
        return states;
    }

    /**
     * Separator line drawable: null for NONE, the full-width colour for FULL, and the colour
     * inset by 16dp on both sides for INSET.
     */
    public static Drawable getListSeparator(Context context, SettingsConstants.SeparatorType separatorType, int color) {
        // Both null and NONE mean no separator; callers must accept a null drawable.
        if (separatorType == null || separatorType == SettingsConstants.SeparatorType.NONE) {
            return null;
        }
        ColorDrawable line = new ColorDrawable(color);
        if (separatorType == SettingsConstants.SeparatorType.INSET) {
            int inset = convertDpToPixel(16f, context);
            // Inset on the left and right only; the line's height comes from whoever draws it.
            return new InsetDrawable(line, inset, 0, inset, 0);
        }
        return line;
    }

    /**
     * Picture effect over a cell image: effect 1 draws the gradient behind the image, which is
     * faded by opacity so the gradient shows through.
     */
    public static void generateEffectImageOverlay(int effectImage, FrameLayout effectContainer, GBImageView imageView, float opacity,
                                                  GBSettingsGradient gradient) {
        // Any other effect, or a missing or disabled gradient, resets the background and the
        // alpha, so a reused cell never keeps an earlier effect.
        if (effectImage == 1 && gradient != null && gradient.isEnabled()) {
            effectContainer.setBackground(generateGradientBackground(gradient));
            // For example, opacity 0.3 leaves the image at alpha 0.7; values outside 0 to 1 are
            // clamped first.
            imageView.setAlpha(1f - Math.max(0f, Math.min(1f, opacity)));
        } else {
            effectContainer.setBackground(null);
            imageView.setAlpha(1f);
        }
    }

    /**
     * Plain overlay over a cell image: any effect other than 0 fills the overlay container with
     * black (white when lightOverlay) at the given opacity; effect 0 leaves it transparent.
     */
    public static void generateEffectImageOverlay(int effectImage, ViewGroup overlayContainer, boolean lightOverlay, float opacity) {
        if (effectImage == 0) {
            overlayContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // For example, black at opacity 0.5 gives 0x80000000.
            overlayContainer.setBackgroundColor(addOpacity(lightOverlay ? Color.WHITE : Color.BLACK, opacity));
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar, 0 when the system gives none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimen by name; an id of 0 means the system has none.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height left for content: screen height minus the status bar, minus the section's collapsed
     * navbar when removeNavbar, minus the bottom tab bar when removeTabbar.
     */
    public static int getScreenDimensionsMinusStatusBarHeight(Context context, boolean removeNavbar, boolean removeTabbar, String sectionId) {
        // Example: 1920 screen minus 63 status bar minus a 56 navbar gives 1801 before the tab bar
        // is taken off.
        int height = getScreenHeight(context) - getStatusBarHeight(context);
        if (removeNavbar) {
            height -= NavbarUtils.getCollapsedNavbarHeight(sectionId);
        }
        if (removeTabbar) {
            height -= context.getResources().getDimensionPixelSize(R.dimen.browsing_tabbar_bottom_height);
        }
        return height;
    }

    /**
     * Closes the soft keyboard if the activity's focused view has it open.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Without a focused view the decor view's token is used, so the keyboard is still closed.
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Makes a list ready for a plain adapter: vertical linear layout and no item decorations.
     */
    public static void reinitRecyclerView(RecyclerView recyclerView) {
        // Always removes index 0, because each removal shifts the remaining decorations down; the
        // loop ends when the list has none.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        // Replaces whatever layout manager the list had before.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
    }
}
