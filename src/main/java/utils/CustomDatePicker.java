/*
 * Dialog fragment that opens a system date picker at a date the caller gives, or else the current
 * date. It forwards the picked date, with the fragment's tag, to an observer set by setObserver.
 */
package utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import interfaces.IDelegateDatePicker;

import java.util.Calendar;

public class CustomDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /* VARIABLES */
    private Calendar calendar;
    private IDelegateDatePicker observer;

    /* METHODS */
    public void initValues(Calendar currentDate){
        // Should be called before the dialog is created; otherwise onCreateDialog falls back
        // to the current date.
        calendar = currentDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Calendar.MONTH is zero-based and is passed on unchanged, as DatePickerDialog expects.
        // onDateSet likewise gets a zero-based month, so January arrives as 0.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Without an observer the picked date is dropped. The tag lets one observer tell several
        // pickers apart.
        if(observer != null){
            observer.eventDatePicked(view, year, month, day, getTag());
        }
    }

    public void setObserver(IDelegateDatePicker observer){
        this.observer = observer;
    }

}
