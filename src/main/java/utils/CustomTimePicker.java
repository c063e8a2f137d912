/*
 * Dialog fragment that opens a system time picker at the hour and minute of a Calendar the caller
 * gives. When none was given, it uses the current time. It passes the chosen time and the fragment
 * tag to an observer.
 */
package utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import interfaces.IDelegateDatePicker;

import java.util.Calendar;

public class CustomTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /* VARIABLES */
    private Calendar calendar;
    private IDelegateDatePicker observer;

    /* METHODS */
    public void initValues(Calendar currentDate){
        // Stores the reference, not a copy. Unlike the date picker, a null here stays null, and
        // the current time is read fresh in onCreateDialog.
        calendar = currentDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (calendar != null){
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // false selects the 12-hour clock display. onTimeSet still reports the hour in 0-23
            // form, so 3 PM arrives as 15.
            return new TimePickerDialog(getActivity(), this, hour, minute,false);
        }else{
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Calendar.getInstance().get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this, hour, minute,false);
        }


    }


    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if(observer != null){
            observer.eventTimePicked(timePicker, hour, minute, getTag());
        }
    }

    public void setObserver(IDelegateDatePicker observer){
        this.observer = observer;
    }
}
