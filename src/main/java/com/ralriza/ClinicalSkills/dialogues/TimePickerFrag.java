package com.ralriza.ClinicalSkills.dialogues;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;

import java.util.Calendar;

/**
 * Dialogue fragment used to select a time value for a form item.
 *
 */
public class TimePickerFrag extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    // The form item where the time is to be set
    private FormItem<Calendar> formItem;

    // Callback on finishing with setting the time
    private GenericCallback onFinish;

    // Update the form item where the time is to be set
    public void setFormItem(FormItem<Calendar> formItem){
        this.formItem = formItem;
    }

    /**
     * Any dismissal, including a cancel, opens the date picker next. It receives the same
     * callback, so onFinish can run twice: after the time and again after the date.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        DatePickerFrag dateSelector = new DatePickerFrag();
        dateSelector.onFinish(onFinish);
        dateSelector.setFormItem(formItem);
        dateSelector.show(getFragmentManager(), "datePicker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the item's time, or the current time, as the default values for the picker
        Calendar c = formItem.getValue();

        // Not set yet? The item keeps the fallback, which onTimeSet then changes.
        if (c == null) {
            c = Calendar.getInstance();
            formItem.setValue(c);
        }

        // HOUR_OF_DAY gives 0–23, the form the dialog takes whether it displays 12- or 24-hour
        // time.
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * The item holds a Calendar once the dialog is created. Seconds and the date are left
     * unchanged here.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Store the time chosen by the user
        formItem.getValue().set(Calendar.HOUR_OF_DAY, hourOfDay);
        formItem.getValue().set(Calendar.MINUTE, minute);
        onFinish.doThis();
    }

    public void onFinish(GenericCallback onFinish) {
        this.onFinish = onFinish;
    }
}
