/*
 * Asks for a duration with an hour picker (0–23) and a minute picker (0–59) and reports it through
 * an OnMyDialogResult callback. Each picker change recomputes the total in minutes and updates the
 * label. The positive button reports that total with cancelled false, while the negative button
 * and a cancel report 0 with cancelled true. setDialogResult must be called before the user can
 * press anything, because every outcome calls mDialogResult directly.
 */
package com.galnevo.snoozit.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

public class CustomTimeDialog extends DialogFragment {

    public Integer minutes;
    public NumberPicker hourPicker;
    public NumberPicker minutesPicker;
    public TextView customMinuteText;

    OnMyDialogResult mDialogResult; // the callback

    public void setDialogResult(OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset on every dialog build. With untouched pickers the positive button reports 0,
        // because only the listeners update this total.
        minutes = 0;

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom time picker
        final View dialogContent = inflater.inflate(R.layout.custom_time_dialog, null);

        // Text view showing the chosen duration
        customMinuteText = (TextView) dialogContent.findViewById(R.id.durationText);

        // Add the listener for the hour picker
        hourPicker = (NumberPicker) dialogContent.findViewById(R.id.hourPicker);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each listener reads the other picker's current value, so the total always
                // reflects both pickers.
                changeCustomTimeText(newVal, minutesPicker.getValue());
            }
        });

        // Add the listener for the minute picker
        minutesPicker = (NumberPicker) dialogContent.findViewById(R.id.minutesPicker);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changeCustomTimeText(hourPicker.getValue(), newVal);
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.timeDialog_title))
                .setMessage(getString(R.string.timeDialog_text))
                .setView(dialogContent)
                .setPositiveButton(getString(R.string.timeDialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDialogResult.finish(minutes, false);
                    }
                })
                .setNegativeButton(getString(R.string.timeDialog_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDialogResult.finish(0, true);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override public void onCancel(DialogInterface dialog) {
        mDialogResult.finish(0, true);
    }

    public void changeCustomTimeText(Integer passedHours, Integer passedMinutes) {
        // The total is hours * 60 plus minutes: 1 h 30 min gives 90, and the maximum 23 h 59 min
        // gives 1439.
        minutes = passedHours * 60 + passedMinutes;

        // Zero has its own label text, and exactly one minute uses the singular unit string.
        if (minutes == 0) {
            customMinuteText.setText(getString(R.string.timeDialog_indefinitely));
        } else if (minutes == 1) {
            customMinuteText.setText(minutes.toString() + " " + getString(R.string.timeDialog_time_minute));
        } else {
            customMinuteText.setText(minutes.toString() + " " + getString(R.string.timeDialog_time_minutes));
        }
    }

    public interface OnMyDialogResult {
        /**
         * minutes is the chosen total; cancelled tells a dismissal apart from a confirmed 0.
         */
        void finish(Integer minutes, Boolean cancelled);
    }
}
