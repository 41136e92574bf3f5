package com.obvizo.v2.data;

import android.view.Gravity;

/**
 * Value sets used in the settings asset. Each enum is read from settings.json by its constant
 * name (for example "type": "COMMERCE_BAG").
 */
public class SettingsConstants {

    /**
     * Kind of screen a section opens.
     */
    public enum ModuleType {
        /**
         * Names must match the asset exactly, because they are read with Enum.valueOf: renaming or
         * removing a constant makes every asset still using the old name throw
         * IllegalArgumentException.
         */
        COMMERCE,
        COMMERCE_BAG,
        COMMERCE_COLLECTIONS,
        COMMERCE_SEARCH,
        COMMERCE_TOS,
        PROFILE_COMMERCE,
        CLICKTO,
        /** Form whose fields the commerce module's form factory builds. */
        FORM,
        /** Home built from a list of widgets. */
        WIDGETS
    }

    /**
     * Template of a section's list. CATALOG_LIST_CARD and DEFAULT both give the default screen of
     * their section type.
     */
    public enum TemplateType {
        /**
         * Case matters too, so "default" in the asset is not DEFAULT.
         */
        DEFAULT,
        CATALOG_LIST_CARD,
        CATALOG_LIST_GRID,
        COMMERCE_COLLECTIONS_CLASSIC,
        COMMERCE_COLLECTIONS_VISUAL
    }

    /**
     * Policy page shown by a COMMERCE_TOS section.
     */
    public enum Service {
        TOS_TOS,
        TOS_PRIVACY,
        TOS_REFUND
    }

    public enum LoginTemplate {
        LONG,
        SHORT,
        SOCIAL
    }

    public enum ThumbFormat {
        PORTRAIT,
        SQUARE,
        WIDE,
        CIRCLE,
        ORIGINAL_RATIO
    }

    /**
     * Horizontal alignment with its absolute gravity and its layout-direction-aware gravity.
     */
    public enum HorizontalAlign {
        /**
         * LEFT and RIGHT differ between the two gravities: getGravity keeps them on the same
         * physical side, while getGravityRTL swaps them in a right-to-left layout. CENTER is the
         * same in both.
         */
        LEFT(Gravity.LEFT, Gravity.START),
        CENTER(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL),
        RIGHT(Gravity.RIGHT, Gravity.END);

        private final int mGravity;
        private final int mGravityRTL;

        HorizontalAlign(int gravity, int gravityRTL) {
            mGravity = gravity;
            mGravityRTL = gravityRTL;
        }

        public int getGravity() {
            return mGravity;
        }

        /**
         * START / CENTER_HORIZONTAL / END, so the alignment follows right-to-left layouts.
         */
        public int getGravityRTL() {
            return mGravityRTL;
        }
    }

    public enum ButtonStyleV2 {
        ROUNDED,
        SQUARE,
        SQUARE_ROUNDED
    }

    /**
     * How a picture fills its view: whole picture visible (CONTAIN) or view fully covered (COVER).
     */
    public enum DisplayMode {
        CONTAIN,
        COVER
    }

    /**
     * Effect drawn over a picture behind a text.
     */
    public enum EffectImage {
        NONE,
        BLUR,
        GRADIENT,
        OPACITY
    }

    /**
     * List separator: none, across the whole width, or inset by the cell margins.
     */
    public enum SeparatorType {
        NONE,
        FULL,
        INSET
    }

    /**
     * Kind of a catalog filter criterion.
     */
    public enum FilterType {
        OPTIONS,
        COLLECTION,
        PRICE,
        SORT,
        TAG
    }

    /**
     * How the catalog filter entry is shown: a floating button or a band of circles.
     */
    public enum FiltersTemplate {
        FLOATING,
        CIRCLEBAND
    }

    /**
     * Read by the same name lookup as the other enums, so "SINGLE_LINE" needs the underscore and
     * upper case.
     */
    public enum FormsFieldType {
        ADDRESS,
        CHECKBOXES,
        DATE,
        DROPDOWN,
        FILES,
        MAIL,
        NAME,
        NUMBER,
        PARAGRAPH,
        PHONE,
        PRICE,
        RADIO,
        SECTIONBREAK,
        SINGLE_LINE,
        TIME,
        WEBSITE
    }
}
