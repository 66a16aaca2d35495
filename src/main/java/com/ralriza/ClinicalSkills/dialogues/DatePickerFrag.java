package com.ralriza.ClinicalSkills.dialogues;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;

import java.util.Calendar;

/**
 * Dialogue used to select a date from a form item.  This should
 * be called after a time has been selected, if one also needs
 * to be selected.
 *
 */
public class DatePickerFrag extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    // Form item for which the date is being selected
    private FormItem<Calendar> formItem;

    // Callback on finishing setting the date
    private GenericCallback onFinish;

    public void setFormItem(FormItem<Calendar> formItem){
        this.formItem = formItem;
    }

    /**
     * setFormItem must be called before this dialog is shown, since the item is read here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the item's date, or the current date, as the default date in the picker
        Calendar c = formItem.getValue();

        // Seems its not set at the minute: the item keeps the fallback, which onDateSet then changes
        if (c == null) {
            c = Calendar.getInstance();
            formItem.setValue(c);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
        // unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Writes into the Calendar the item holds, which onCreateDialog stores when it has none.
     * onFinish must also be set.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Store the date chosen by the user
        formItem.getValue().set(Calendar.YEAR, year);
        formItem.getValue().set(Calendar.MONTH, month);
        formItem.getValue().set(Calendar.DAY_OF_MONTH, day);
        onFinish.doThis();
    }

    public void onFinish(GenericCallback onFinish) {
        this.onFinish = onFinish;
    }
}
