package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base list cell: subclasses inflate their layout into mContent, which carries the cell
 * background. Around it the cell has 1dp borders on the left, top and right (hidden until
 * showBorders asks for them) and a bottom separator drawn according to the separator type
 * (none, full width, or inset by 16dp).
 */
public class CommonCell2 extends FrameLayout {

    private static final float SEPARATOR_INSET_DP = 16f;

    protected LinearLayout mContent;
    protected View mLeftBorder;
    protected View mTopBorder;
    protected View mRightBorder;
    protected View mBottomBorder;
    protected String mSectionId;

    public CommonCell2(Context context) {
        super(context);
        initView();
    }

    public CommonCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonCell2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        // The content is added first, so the borders added after it draw on top of its edges
        // instead of taking space; the cell height comes from the content.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int borderSize = UiUtils.convertDpToPixel(1f, getContext());
        mLeftBorder = addBorder(new LayoutParams(borderSize, LayoutParams.MATCH_PARENT, Gravity.START));
        mTopBorder = addBorder(new LayoutParams(LayoutParams.MATCH_PARENT, borderSize, Gravity.TOP));
        mRightBorder = addBorder(new LayoutParams(borderSize, LayoutParams.MATCH_PARENT, Gravity.END));
        mBottomBorder = addBorder(new LayoutParams(LayoutParams.MATCH_PARENT, borderSize, Gravity.BOTTOM));
    }

    private View addBorder(LayoutParams params) {
        View border = new View(getContext());
        // Borders start hidden; initUI or showBorders reveal them.
        border.setVisibility(GONE);
        addView(border, params);
        return border;
    }

    /**
     * Styles the cell from its UI parameters.
     */
    public void initUI(CommonListCellBaseUIParameters parameters) {
        // Reads the parameter fields directly, so parameters must not be null.
        initUI(parameters.mBorderColor, parameters.mDividerType, parameters.mDividerColor, parameters.mSectionId, parameters.mCellBackgroundColor);
    }

    /**
     * @param borderColor         colour of the left, top and right borders
     * @param dividerType         how the bottom separator is drawn (null draws none)
     * @param dividerColor        colour of the bottom separator
     * @param sectionId           section the cell belongs to
     * @param cellBackgroundColor background of the content
     */
    public void initUI(int borderColor, SettingsConstants.SeparatorType dividerType, int dividerColor, String sectionId, int cellBackgroundColor) {
        mSectionId = sectionId;
        mLeftBorder.setBackgroundColor(borderColor);
        mTopBorder.setBackgroundColor(borderColor);
        mRightBorder.setBackgroundColor(borderColor);
        // The bottom border doubles as the separator and takes the divider colour, not the border
        // colour.
        mBottomBorder.setBackgroundColor(dividerColor);
        mContent.setBackgroundColor(cellBackgroundColor);

        LayoutParams params = (LayoutParams) mBottomBorder.getLayoutParams();
        // Only INSET indents the separator, by 16dp on each side. Example: a 360dp-wide cell gets
        // a 328dp separator.
        int inset = dividerType == SettingsConstants.SeparatorType.INSET ? UiUtils.convertDpToPixel(SEPARATOR_INSET_DP, getContext()) : 0;
        // Margins are reset on every call, so a cell restyled from INSET to another type loses its
        // inset.
        params.setMargins(inset, 0, inset, 0);
        mBottomBorder.setLayoutParams(params);
        // showBorders or showDivider called later override this visibility, even when the type is
        // NONE.
        mBottomBorder.setVisibility(dividerType == null || dividerType == SettingsConstants.SeparatorType.NONE ? GONE : VISIBLE);
    }

    /**
     * Shows or hides each border; the bottom one is the separator.
     */
    public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
        mLeftBorder.setVisibility(left ? VISIBLE : GONE);
        mTopBorder.setVisibility(top ? VISIBLE : GONE);
        mRightBorder.setVisibility(right ? VISIBLE : GONE);
        // bottom overrides the separator type given to initUI.
        mBottomBorder.setVisibility(bottom ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the bottom separator alone.
     */
    public void showDivider(boolean show) {
        mBottomBorder.setVisibility(show ? VISIBLE : GONE);
    }
}
