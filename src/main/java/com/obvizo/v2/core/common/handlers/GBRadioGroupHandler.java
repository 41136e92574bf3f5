package com.obvizo.v2.core.common.handlers;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group over custom radio button views added to a container: one button at most is
 * selected, and the RadioGroupListener is told when the selection changes. The handler also keeps
 * the data list the buttons were built from, so a caller can tell whether new data needs new
 * buttons (isNewDataEquals).
 */
public class GBRadioGroupHandler {

    /**
     * A view that can be one of the group's radio buttons.
     */
    public interface RadioButtonInterface {
        /**
         * Shows the button as selected or not; called by the handler only.
         */
        void changeSelectState(boolean isSelected);

        void setRadioGroupHandler(GBRadioGroupHandler radioGroupHandler);

        /**
         * Id the button is selected by, e.g. a shipping method id or a payment service name.
         */
        String getRadioButtonID();
    }

    public interface RadioGroupListener {
        void onSelectionChange(RadioButtonInterface selectedRadioButton);
    }

    private final ViewGroup mContainer;
    private final List<RadioButtonInterface> mListRadioButtons = new ArrayList<>();
    private RadioButtonInterface mCurrentSelection;
    private List<?> mListData;
    private RadioGroupListener mRadioGroupListener;

    /**
     * @param container the view group the buttons are added to
     */
    public GBRadioGroupHandler(ViewGroup container) {
        mContainer = container;
    }

    public void setRadioGroupListener(RadioGroupListener radioGroupListener) {
        mRadioGroupListener = radioGroupListener;
    }

    /**
     * Adds a button to the group and, when it is a view, to the container.
     */
    public void addRadioButton(RadioButtonInterface radioButton) {
        radioButton.setRadioGroupHandler(this);
        mListRadioButtons.add(radioButton);
        // A button that is not a view still takes part in selection but is not placed anywhere; a
        // null container skips placement for every button.
        if (radioButton instanceof View && mContainer != null) {
            mContainer.addView((View) radioButton);
        }
    }

    /**
     * Selects a button of the group (as a tap on it does). Buttons not in the group are ignored.
     * The listener is told only when the selection changes.
     */
    public void dispatchRadioButtonClick(RadioButtonInterface radioButton) {
        // Membership is tested with equals, so a button equal to one in the group counts as in it.
        if (radioButton == null || !mListRadioButtons.contains(radioButton)) {
            return;
        }
        for (RadioButtonInterface button : mListRadioButtons) {
            // Every button is redrawn even when the selection is unchanged, so a repeated tap
            // restores the selected look.
            button.changeSelectState(button == radioButton);
        }
        // Compared by identity: tapping the selected button again does not notify the listener.
        if (mCurrentSelection != radioButton) {
            mCurrentSelection = radioButton;
            if (mRadioGroupListener != null) {
                mRadioGroupListener.onSelectionChange(radioButton);
            }
        }
    }

    /**
     * Selects the button with that id; nothing happens when no button has it (or the id is null).
     */
    public void selectRadioButtonById(String radioButtonId) {
        if (radioButtonId == null) {
            return;
        }
        for (RadioButtonInterface button : mListRadioButtons) {
            // With duplicate ids, the first button added wins.
            if (radioButtonId.equals(button.getRadioButtonID())) {
                dispatchRadioButtonClick(button);
                return;
            }
        }
    }

    /**
     * Removes every button from the group and the container, and forgets the selection and the
     * data list.
     */
    public void reset() {
        for (RadioButtonInterface button : mListRadioButtons) {
            if (button instanceof View && mContainer != null) {
                mContainer.removeView((View) button);
            }
        }
        mListRadioButtons.clear();
        // After a reset, the next selection always notifies the listener.
        mCurrentSelection = null;
        mListData = null;
    }

    public RadioButtonInterface getCurrentSelection() {
        return mCurrentSelection;
    }

    public List<RadioButtonInterface> getListRadioButtons() {
        // This is the live list; a button added through it gets neither the handler nor a place in
        // the container.
        return mListRadioButtons;
    }

    public List<?> getListData() {
        return mListData;
    }

    /**
     * Stores the data the current buttons were built from.
     */
    public void setListData(List<?> listData) {
        mListData = listData;
    }

    /**
     * True when newData equals the stored data list, i.e. the current buttons still match it.
     */
    public boolean isNewDataEquals(List<?> newData) {
        // Returns false while no data is stored, even for an empty or null newData. List.equals
        // compares the elements in order.
        return mListData != null && mListData.equals(newData);
    }
}
