package com.obvizo.v2.core.forms.fields;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the fields of a form section. {@link #initField(String, String)} reads the field's
 * settings (type, required, instructions) and sets the form look the fields share; each field
 * type then builds its input, checks it ({@link #isFieldFilled()}, {@link #isRegexOK()}) and gives
 * its value as one JSON member {@code "fieldId":value} ({@link #getFieldData()}).
 */
public abstract class GBFieldCommon extends LinearLayout {

    /**
     * The form look: label and instructions above the input, in these sizes (sp) and colours.
     */
    private static final float LABEL_TEXT_SIZE_SP = 14f;
    private static final float INSTRUCTIONS_TEXT_SIZE_SP = 12f;
    private static final int LABEL_TEXT_COLOR = 0xFF424242;
    private static final int INSTRUCTIONS_TEXT_COLOR = 0xFF757575;
    private static final int BORDER_COLOR = 0xFFBDBDBD;
    private static final int INPUT_TEXT_COLOR = 0xFF212121;
    /**
     * Length of the whole shake in processErrorTranslateAnimationWithView.
     */
    private static final long ERROR_ANIMATION_DURATION_MS = 500L;

    protected String mSectionId;
    /**
     * Field id, the key of the field's value in the form data.
     */
    protected String mId;
    protected SettingsConstants.FormsFieldType mFieldType;
    protected boolean mIsRequired;
    protected boolean mIsRtl;
    protected String mInstructions;

    protected float mFieldTextSize;
    protected int mFieldTextColor;
    protected Typeface mFieldTextTypeface;
    protected float mFieldSubtitleSize;
    protected int mFieldSubtitleColor;
    protected Typeface mFieldSubtitleTypeface;
    protected int mFieldBorderColor;
    protected int mFieldInsideTextColor;

    public GBFieldCommon(Context context) {
        super(context);
        // Vertical, so label, input and instructions stack in the order the subclasses add them.
        setOrientation(VERTICAL);
    }

    public GBFieldCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public GBFieldCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Reads the settings of the field fieldId of the form section sectionId.
     */
    public void initField(String sectionId, String fieldId) {
        // Must run before addLabelView and addInstructionsView, which read the ids, flags,
        // instructions and style fields set here. This is why subclasses call super.initField
        // first.
        mSectionId = sectionId;
        mId = fieldId;
        mFieldType = Settings.getGbsettingsSectionsFieldsFieldtype(sectionId, fieldId);
        mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, fieldId);
        mInstructions = Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);
        mIsRtl = Settings.getGbsettingsIsrtl();

        // The look is fixed here rather than read from settings. Subclasses style their views from
        // these fields, not from the constants.
        mFieldTextSize = LABEL_TEXT_SIZE_SP;
        mFieldTextColor = LABEL_TEXT_COLOR;
        mFieldTextTypeface = Typeface.DEFAULT_BOLD;
        mFieldSubtitleSize = INSTRUCTIONS_TEXT_SIZE_SP;
        mFieldSubtitleColor = INSTRUCTIONS_TEXT_COLOR;
        mFieldSubtitleTypeface = Typeface.DEFAULT;
        mFieldBorderColor = BORDER_COLOR;
        mFieldInsideTextColor = INPUT_TEXT_COLOR;
    }

    /**
     * The field's type, read from its settings by {@link #initField(String, String)}.
     */
    public SettingsConstants.FormsFieldType getFormsFieldType() {
        return mFieldType;
    }

    /**
     * Whether the field holds a value, or may stay empty (not required).
     */
    public abstract boolean isFieldFilled();

    /**
     * Whether the value has the form the field type asks for.
     */
    public abstract boolean isRegexOK();

    /**
     * Shows that the field is in error.
     */
    public abstract void animateFieldError();

    /**
     * Empties the field.
     */
    public abstract void cleanField();

    /**
     * The field's value as one JSON member, {@code "fieldId":value}; empty for fields without a
     * value.
     */
    public abstract String getFieldData();

    /**
     * Shakes the view sideways, the error signal of the form fields.
     */
    protected void processErrorTranslateAnimationWithView(View view) {
        // Offsets in pixels shrink from 25 to 6 and end at 0, so the view is back in place when
        // the shake stops.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(ERROR_ANIMATION_DURATION_MS);
        animator.start();
    }

    /**
     * Escapes the backslashes and double quotes of a text put between double quotes in the JSON
     * form data.
     */
    protected String cleanQuotes(String text) {
        // Null gives an empty text, so the form data holds "" rather than "null".
        if (text == null) {
            return "";
        }
        // Backslashes must be escaped first; escaping quotes first would then double the backslash
        // added before each quote. For example, a"b\ becomes a\"b\\.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Adds the field label (the placeholder of the field settings) in the form's label style.
     */
    protected TextView addLabelView() {
        TextView label = new TextView(getContext());
        label.setTextSize(mFieldTextSize);
        label.setTextColor(mFieldTextColor);
        label.setTypeface(mFieldTextTypeface);
        label.setGravity(mIsRtl ? Gravity.END : Gravity.START);
        label.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(mSectionId, mId, mIsRequired));
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return label;
    }

    /**
     * Adds the field instructions, when the settings give some, in the form's instructions style.
     */
    protected void addInstructionsView() {
        // Nothing is added when Utils.isStringValid rejects the instructions, so the field then
        // ends right after its input.
        if (!Utils.isStringValid(mInstructions)) {
            return;
        }
        TextView instructions = new TextView(getContext());
        instructions.setTextSize(mFieldSubtitleSize);
        instructions.setTextColor(mFieldSubtitleColor);
        instructions.setTypeface(mFieldSubtitleTypeface);
        instructions.setGravity(mIsRtl ? Gravity.END : Gravity.START);
        instructions.setText(mInstructions);
        addView(instructions, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
