package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Field holding a file: a tap on its box asks the {@link FormFileFieldListener} (the screen
 * showing the form) to pick a file, which the screen gives back with
 * {@link #setSelectedFile(Uri)}. Its value is the file's URI.
 */
public class GBFieldFile extends GBFieldCommon {

    /**
     * Picks a file for a file field.
     */
    public interface FormFileFieldListener {
        /**
         * The user asks to pick the file of field; the answer goes to
         * {@link GBFieldFile#setSelectedFile(Uri)}.
         */
        void onFileFieldClicked(GBFieldFile field);
    }

    /**
     * May stay null; a tap on the box then does nothing.
     */
    private FormFileFieldListener mFormFieldListener;
    private TextView mFileView;
    private Uri mSelectedFile;

    public GBFieldFile(Context context) {
        super(context);
    }

    public GBFieldFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldFile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFormFieldListener(FormFileFieldListener listener) {
        mFormFieldListener = listener;
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        removeAllViews();
        addLabelView();

        // 12 dp in pixels, e.g. 36 px at density 3.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics()));
        mFileView = new TextView(getContext());
        mFileView.setTextColor(mFieldInsideTextColor);
        mFileView.setGravity((mIsRtl ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        mFileView.setPadding(padding, padding, padding, padding);
        mFileView.setBackground(UiUtils.createFieldBackground(getContext(), 0, mFieldBorderColor, true));
        mFileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFormFieldListener != null) {
                    mFormFieldListener.onFileFieldClicked(GBFieldFile.this);
                }
            }
        });
        addView(mFileView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addInstructionsView();
        // setSelectedFile may run before mFileView exists, so a file picked earlier is shown here
        // once the view is built.
        showSelectedFile();
    }

    /**
     * The file picked for this field, or null to clear it.
     */
    public void setSelectedFile(Uri file) {
        mSelectedFile = file;
        showSelectedFile();
    }

    private void showSelectedFile() {
        if (mFileView != null) {
            // Shows only the last path segment of the URI, while getFieldData sends the whole URI.
            mFileView.setText(mSelectedFile != null ? mSelectedFile.getLastPathSegment() : "");
        }
    }

    @Override
    public boolean isFieldFilled() {
        // An optional field counts as filled with no file.
        return !mIsRequired || mSelectedFile != null;
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }

    @Override
    public void cleanField() {
        // Also clears the shown file name.
        setSelectedFile(null);
    }

    @Override
    public String getFieldData() {
        // With no file, the value is an empty text, e.g. "attachment":"".
        return "\"" + mId + "\":\"" + cleanQuotes(mSelectedFile != null ? mSelectedFile.toString() : "") + "\"";
    }
}
