package com.obvizo.gbuikit.styles;

/**
 * A colour given to the kit's components, as an ARGB int.
 */
public class GBUIColor {

    private final int mColor;

    public GBUIColor(int color) {
        mColor = color;
    }

    public int toInt() {
        return mColor;
    }
}
