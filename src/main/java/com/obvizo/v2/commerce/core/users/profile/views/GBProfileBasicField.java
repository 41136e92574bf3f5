/*
 * Turns a material edit text from a layout into a profile form field whose text feeds the base
 * class's send-readiness check (required flag and optional regex). Each constructor inflates the
 * layout into this view, then looks up the edit text and overlay and wires keyboard action
 * handling, all before any initField call. initField then applies the font and colors, and adds a
 * not-empty validator when required. The visibility overload either hides the view, which makes
 * isFieldReadyToBeSent return true, or calls initField with the matching required flag. Setting a
 * click listener turns the field into a tap target by blocking focus and showing an overlay.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bpm.sushibox.R;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

/**
 * Class that handles the basic field display and behavior.
 * 
 */
public class GBProfileBasicField extends GBAbsField {

	private final static String TAG = GBProfileBasicField.class.getSimpleName();
	private GBMatEditText mBasicEditText;
	private View mOverlayView;

	public GBProfileBasicField(Context context) {
		super(context);

		// attachToRoot is true, so the layout's children become children of this view and
		// findViewById in inflateViews can find them; inflation must come before inflateViews.
		LayoutInflater.from(context).inflate(R.layout.basic_field, this, true);

		this.inflateViews();
	}

	public GBProfileBasicField(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.basic_field, this, true);

		this.inflateViews();
	}

	public GBProfileBasicField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.basic_field, this, true);

		this.inflateViews();
	}

	private void inflateViews() {
		// The cast assumes the layout's view with this id is a GBMatEditText; any other type
		// throws ClassCastException here, inside the constructor.
		mBasicEditText = (GBMatEditText) findViewById(R.id.field_singleline_edittext);
		mOverlayView = findViewById(R.id.view_overlay);
		// Set the IME handling
		initIMEActionHandling();
	}

	@Override
	public void initField(UIParams uiparams, boolean required) {
		// Stores the required flag and params in the base class, which isFieldReadyToBeSent reads.
		super.initField(uiparams, required);

		mBasicEditText.setSettingsFont(uiparams.mFieldTextFont);
		if (required) {
			// Each call with required true appends another validator, so calling initField twice
			// stacks two of them.
			mBasicEditText.getInputValidators().add(new GBNotEmptyInputValidator());
			mBasicEditText.setIsRequired(true);
		}

		GBUIColor borderColor = new GBUIColor(uiparams.mFieldBorderColor);
		// The label color comes from the text font's color, not from mLabelColor; mFieldTextFont
		// must be non-null or this line throws NullPointerException.
		GBUIColor labelColor = new GBUIColor(uiparams.mFieldTextFont.getColor());

		mBasicEditText.setColors(borderColor, labelColor);
	}

	/**
	 * Sets the IME Keyboard interaction. If the next view is an edittext,
	 * display a "next" button else display a "done" button.
	 */
	public void initIMEActionHandling() {
		// Wait the prepare of the edittexts, otherwise the connection between
		// these views is not done
		mBasicEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs on the first pre-draw, when the field is attached and focusSearch can see
				// its neighbours; if the next view is an EditText the IME option is left as it is,
				// otherwise it becomes Done.
				View nextView = mBasicEditText.getEditText().focusSearch(View.FOCUS_DOWN);
				if (nextView != null && nextView instanceof EditText) {
				} else {
					mBasicEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
				}

				try {
					// Removing the listener limits this check to the first pre-draw; a failure is
					// only logged, and returning true lets drawing go on.
					mBasicEditText.getViewTreeObserver().removeOnPreDrawListener(this);
				} catch (Exception e) {
					GBLog.e(TAG, e.getMessage(), e);
				}
				return true;
			}

		});

		mBasicEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Next action is handled here; any other action returns false so the
				// default editor handling applies.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					try {
						// Show the soft keyboard only if the view is an
						// editText
						View nextView = v.focusSearch(View.FOCUS_DOWN);
						if (nextView != null) {
							if (nextView instanceof EditText) {
								// The result of the focus request is returned as the handled flag.
								return nextView.requestFocus(View.FOCUS_DOWN);

							} else {
								// When the next focus target is not an edit text, the key is
								// switched to Done and the action is consumed by returning true.
								mBasicEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
							}
							return true;
						} else {
							// With no view below, false leaves the action to the default handling.
							return false;
						}
					} catch (Exception e) {
						GBLog.e(TAG, e.getMessage(), e);
						return true;
					}
				} else {
					return false;
				}

			}
		});
	}

	public void initField(UIParams uiparams, GBCommerceBaseInfos.FieldVisibility visibility) {
		switch (visibility) {
		case HIDDEN:
			// HIDDEN only sets GONE and skips initField, so no font, colors or validator are
			// applied to a hidden field.
			setVisibility(View.GONE);
			break;
		case OPTIONAL:
			initField(uiparams, false);
			break;
		case MANDATORY:
			initField(uiparams, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isFieldFilled() {
		// The base readiness check calls this first; when it is true the regex decides, and when
		// it is false the required flag decides.
		return Utils.isStringValid(mBasicEditText.getText());
	}

	/*--------------------------------- ANIMATION UTILS --------------------------------------*/
	/**
	 * Plays the error animation and applies the error behavior to the field
	 * 
	 */
	public void animateFieldError(String errorMessage) {
		// The edit text plays its own error animation, and a short toast shows the message.
		mBasicEditText.animateFieldError();
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
	}

	/*--------------------------------- PUBLIC UTILS --------------------------------------*/
	/**
	 * Cleans the field data
	 */
	public void cleanField() {
		mBasicEditText.setText("");
	}

	/**
	 * Gets the field data as a string
	 * 
	 * @return String the data
	 */
	@Override
	public String getFieldData() {
		return mBasicEditText.getText().toString();
	}

	/**
	 * Sets the views content
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// A null text is ignored, and a text equal to the current one leaves the edit text
		// untouched.
		if (text != null && !getFieldData().equals(text))
			mBasicEditText.setText(text);
	}

	/**
	 * Sets the field label text
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		mBasicEditText.setHint(label);
	}
	
	public void setInputType(int inputType){
		mBasicEditText.getEditText().setInputType(inputType);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);

		// Making the edit text unfocusable keeps the keyboard from opening; the overlay is shown
		// over it and gets the same listener that this view gets.
		getEditText().setFocusable(false);
		getEditText().setFocusableInTouchMode(false);
		mOverlayView.setVisibility(View.VISIBLE);
		mOverlayView.setOnClickListener(l);
	}

	/*--------------------------------- DISPLAY UTILS --------------------------------------*/

	public GBMatEditText getEditTextContainer() {
		return mBasicEditText;
	}

	public EditText getEditText() {
		return mBasicEditText.getEditText();
	}
}
