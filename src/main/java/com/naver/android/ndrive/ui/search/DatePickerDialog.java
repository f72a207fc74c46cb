/*
 * Builds a titleless dialog with two number pickers, one for the year and one fixed to months 1 to
 * 12, and hands the picked pair to the listener when the confirm view is clicked. NumberPicker
 * keeps its value inside its current range, so callers set the year range with setYearValue before
 * setDate, or the year may be moved.
 */
package com.naver.android.ndrive.ui.search;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nhn.android.works.drive.R;

/**
 * Picks a month (year and month, 1-12) within the years given by setYearValue; the confirm button
 * hands the choice to the listener.
 */
public class DatePickerDialog extends Dialog {

    public interface DatePickerListener {
        void onDatePick(int year, int month);
    }

    private final TextView titleText;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;

    public DatePickerDialog(Context context, final DatePickerListener listener) {
        super(context);
        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_date_picker_dialog);

        titleText = (TextView) findViewById(R.id.search_date_picker_title);
        yearPicker = (NumberPicker) findViewById(R.id.search_date_picker_year);
        monthPicker = (NumberPicker) findViewById(R.id.search_date_picker_month);
        // The month range is fixed here, so a month passed to setDate outside 1 to 12 does not
        // stay as given.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        findViewById(R.id.search_date_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the pickers at click time. Nothing here dismisses the
                // dialog, so closing it is left to the listener or caller, and the listener must
                // be non-null.
                listener.onDatePick(getYear(), getMonth());
            }
        });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setYearValue(int minYear, int maxYear) {
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
    }

    public void setDate(int year, int month) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }
}
