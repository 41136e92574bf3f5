package com.obvizo.v2.core.common.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog opened on a given date; the picked day is handed to the OnDateListener as a
 * Calendar (time of day kept from the initial date). An optional maximum date limits the days
 * that can be picked.
 */
public class GBDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Receives the picked day with the time of day kept from the initial date.
     */
    public interface OnDateListener {
        void onDateSet(Calendar calendar);
    }

    private OnDateListener mOnDateListener;
    private Calendar mInitialCalendar;
    private Calendar mMaxCalendar;

    /**
     * Needed by the FragmentManager to recreate the dialog; a recreated dialog has no listener
     * and opens on today.
     */
    public GBDatePickerFragment() {
    }

    public GBDatePickerFragment(OnDateListener onDateListener, Calendar initialCalendar) {
        mOnDateListener = onDateListener;
        mInitialCalendar = initialCalendar;
    }

    public void setMaxCalendar(Calendar maxCalendar) {
        mMaxCalendar = maxCalendar;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no initial date, as after recreation by the FragmentManager, the dialog opens on
        // the current moment.
        Calendar calendar = mInitialCalendar != null ? mInitialCalendar : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (mMaxCalendar != null) {
            // The limit is an instant in milliseconds, so the time of day of mMaxCalendar is part
            // of it.
            dialog.getDatePicker().setMaxDate(mMaxCalendar.getTimeInMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The clone leaves the caller's Calendar untouched. set() replaces only the year, the
        // month (0-based, as the picker reports it) and the day, so the hour and minute of the
        // initial date stay.
        Calendar picked = mInitialCalendar != null ? (Calendar) mInitialCalendar.clone() : Calendar.getInstance();
        picked.set(year, month, dayOfMonth);
        // A recreated dialog has no listener, so the picked date is then dropped.
        if (mOnDateListener != null) {
            mOnDateListener.onDateSet(picked);
        }
    }
}
