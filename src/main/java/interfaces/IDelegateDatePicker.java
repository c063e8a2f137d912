package interfaces;

import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Dates and times picked in CustomDatePicker and CustomTimePicker; the tag is the picker's tag.
 */
public interface IDelegateDatePicker {
    void eventDatePicked(DatePicker view, int year, int month, int day, String tag);
    void eventTimePicked(TimePicker view, int hourOfDay, int minute, String tag);
}
