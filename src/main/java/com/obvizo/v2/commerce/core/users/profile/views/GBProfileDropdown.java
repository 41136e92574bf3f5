package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import bpm.sushibox.R;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBSpinner;
import com.obvizo.v2.core.common.views.GBTextView;

import java.util.ArrayList;
import java.util.List;

public class GBProfileDropdown extends GBAbsField implements GBSpinner.OnSpinnerEventsListener {

	protected GBSpinner mSpinner;
	protected GBTextView mTopPlaceHolder;
	protected FormsDrowpdownCustomAdapter mAdapter;
	/**
	 * A copy of the choices, used to detect and remove the leading " " placeholder.
	 */
	protected List<String> mChoices;

	public GBProfileDropdown(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.dropdown_field, this, true);

		this.inflateViews();
	}

	public GBProfileDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.dropdown_field, this, true);

		this.inflateViews();
	}

	public GBProfileDropdown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.dropdown_field, this, true);

		this.inflateViews();
	}

	private void inflateViews() {
		mSpinner = (GBSpinner) findViewById(R.id.field_spinner);

		mTopPlaceHolder = (GBTextView) findViewById(R.id.field_top_placeholder);
	}

	public void initFieldMaterialStyle(UIParams uiparams, boolean required) {
		// Setting hardcoded values to the elements
		uiparams.mFieldTextFont.setSize(16);
		uiparams.mFieldTextFont.setFontType(null);
		uiparams.mFieldTextFont.setUrlFont(null);

		int padding = UiUtils.convertDpToPixel(15);
		mSpinner.setBackground(UiUtils.createRoundedBackground(uiparams.mFieldBackgroundColor, uiparams.mFieldBorderColor, true));
		mSpinner.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.gb_edittext_hint_height));
		mSpinner.setPadding(padding, 0, padding, 0);

		// Style the top placeholder
		mTopPlaceHolder.setGBSettingsFont(uiparams.mFieldTextFont);
		mTopPlaceHolder.setTextColor(uiparams.mLabelColor);

		// The base init runs last here, and mUIParams must be set before refreshSpinnerElements,
		// which reads its font.
		super.initField(uiparams, required);
	}

	/**
	 * Fills the spinner with a list of string choices
	 * 
	 * @param choices
	 *            The list of choices
	 * @param selectedItem
	 *            The item we want to preselect in the dropdown
	 */
	public void refreshSpinnerElements(List<String> choices, int selectedItem) {
		// Both lists are copies, so the adapter and mChoices can change apart from the caller's
		// list and from each other.
		List<String> adapterItems = new ArrayList<String>(choices);
		this.mChoices = new ArrayList<String>(choices);

		mAdapter = new FormsDrowpdownCustomAdapter(getContext(), R.layout.gb_spinner_dropdown_item, adapterItems, mUIParams.mFieldTextFont.getColor(), mUIParams.mFieldTextFont.getSize(),
				mUIParams.mFieldTextFont.getTypeFace(), true, false);

		// Bind the values to the spinner
		mSpinner.setAdapter(mAdapter);

		// Bind the view preselection
		if (selectedItem > -1 && selectedItem < mSpinner.getCount()) {
			mSpinner.setSelection(selectedItem);
		}
	}

	public void refreshSpinnerElementsWithEmptyChoice(List<String> choices, int selectedItem) {
		// Add an empty default element if the list is not empty
		if (choices.size() > 0) {
			// This changes the caller's list. The selectedItem index is applied to the list after
			// the " " was inserted, so index 0 means the placeholder. An empty list gets no
			// placeholder.
			choices.add(0, " ");
		}

		refreshSpinnerElements(choices, selectedItem);

		// Set the listener
		mSpinner.setSpinnerEventsListener(this);

		mAdapter.setShowEmptyFirstChoice(true);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		mSpinner.setOnItemSelectedListener(l);
	}

	@Override
	protected boolean isRegexOK() {
		return true;
	}

	@Override
	protected boolean isFieldFilled() {
		return Utils.isStringValid(getFieldData());
	}

	@Override
	public String getFieldData() {
		// This returns "" when nothing is selected or the adapter is empty. The " " placeholder
		// counts as filled, because isFieldFilled only checks the string.
		if (mSpinner.getSelectedItemPosition() >= 0 && mAdapter.getCount() > 0)
			return mAdapter.getItem(mSpinner.getSelectedItemPosition());
		else
			return "";
	}

	/*--------------------------------- ANIMATION UTILS --------------------------------------*/
	/**
	 * Plays the error animation and applies the error behavior to the field
	 * 
	 */

	public void animateFieldError(String errorMessage) {
		setErrorState();

		processErrorTranslateAnimationWithView(mSpinner);

		// The Handler is bound to the calling thread's looper, so this must be called from the UI
		// thread. After 2.5 s the error look is reverted.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				setNormalState();
			}
		}, 2500);

		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
	}

	private void setErrorState() {
		mSpinner.setBackground(UiUtils.createFieldErrorBackground(getContext(), mUIParams.mFieldBackgroundColor, false));
		if (mTopPlaceHolder != null)
			mTopPlaceHolder.setTextColor(0xffff0000);
	}

	private void setNormalState() {
		mSpinner.setBackground(UiUtils.createFieldBackground(getContext(), mUIParams.mFieldBackgroundColor, mUIParams.mFieldBorderColor, false));
		if (mTopPlaceHolder != null)
			mTopPlaceHolder.setTextColor(mUIParams.mLabelColor);
	}

	/*--------------------------------- DISPLAY UTILS --------------------------------------*/
	/**
	 * Sets the field label text
	 * 
	 * @param label
	 */
	public void setLabel(String label) {
		// The asterisk depends on mIsRequired at call time, so initFieldMaterialStyle must run
		// before setLabel.
		mTopPlaceHolder.setText(mIsRequired ? label + " *" : label);
	}

	public Spinner getSpinner() {
		return mSpinner;
	}

	/**
	 * Used to check if the default value of the spinner is a " ". Return false
	 * if no choices were given to the spinner
	 * 
	 * @return true if the first choice is the empty " " entry
	 */
	public boolean hasEmptyDefaultValue() {
		// The check is true only while the placeholder is still the first entry;
		// onSpinnerItemSelected removes it on the first real choice.
		if (mChoices != null && mChoices.size() > 0 && mChoices.get(0).equalsIgnoreCase(" ")) {
			return true;
		}

		return false;
	}

	/**
	 * Returns whether the user has selected an option or not. True if the
	 * selected choice is not a " ", false otherwise
	 * 
	 * @return true if an option is selected
	 */
	public boolean hasOptionSelected() {
		return !getFieldData().equalsIgnoreCase(" ");
	}

	/**
	 * Sets the spinner selection, shifting it by one if an empty entry was
	 * added at the top of the list
	 * 
	 * @param selection
	 *            The position of the item we want to select
	 */
	public void setSelection(int selection) {
		if (hasEmptyDefaultValue()) {
			// The selection is given as an index into the real choices; it is shifted past the
			// placeholder. For example, a selection of 2 becomes spinner position 3.
			selection += 1;
		}

		mSpinner.setSelection(selection);
	}

	@Override
	public void onSpinnerItemSelected(int position) {

		// Remove the empty value if a choice has been selected
		if (!mAdapter.getItem(position).equalsIgnoreCase(" ") && hasEmptyDefaultValue()) {
			// Keep track of the current choice before removing the element
			String currValue = (String) mSpinner.getItemAtPosition(position);
			this.mChoices.remove(0);
			mAdapter.clear();
			mAdapter.addAll(this.mChoices);
			mAdapter.setShowEmptyFirstChoice(false);
			mAdapter.notifyDataSetChanged();
			for (int i = 0; i < this.mChoices.size(); i++) {
				// Matching ignores case and goes by value, so with duplicate values the last match
				// wins.
				if (this.mChoices.get(i).equalsIgnoreCase(currValue)) {
					mSpinner.setSelection(i);
				}
			}
		}
	}
}
