/*
 * Lists days to certify, one row per epoch-seconds value, each labelled with its weekday and date
 * in the given time zone and carrying a checkbox drawn as an image. Tick state is kept in a
 * boolean array sized at construction. The ticked values themselves, not their positions, go into
 * a list returned by getSelectedIds. changeAllCheck sets or clears every row at once and redraws.
 */
package apollo.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CertifyRecordListAdapter extends BaseAdapter {
    private final AppCompatActivity context;
    private List<Long> items;
    private boolean[] checkBoxState;
    private List<Long> selectedItems;
    private TimeZone timeZone;
    /**
     * Prints the full weekday, full month name, two-digit day and year in US English.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy", Locale.US);

    public CertifyRecordListAdapter(AppCompatActivity context, List<Long> items, TimeZone timeZone) {
        this.context = context;
        this.items = items;
        this.checkBoxState = new boolean[items.size()];
        this.selectedItems = new ArrayList<>();
        this.timeZone = timeZone;
        dateFormat.setTimeZone(timeZone);
    }

    public void changeAllCheck(boolean check){
        // Builds a fresh list instead of clearing the old one, so a list fetched earlier through
        // getSelectedIds keeps its old contents. When check is false the new list stays empty.
        selectedItems = new ArrayList<>();
        for(int i = 0; i < items.size(); i++){
            checkBoxState[i] = check;
            if(check){
                selectedItems.add(items.get(i));
            }
        }
        // Makes visible rows rebind so their checkbox images match the new states.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list, which later ticks keep changing.
     */
    public List<Long> getSelectedIds(){
        return selectedItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_certify_record, parent, false);
        }

        if (position % 2 == 0)
            rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple));
        else
            rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple_different_color));

        if (items != null && position < items.size()) {
            final Long item = items.get(position);
            TextView tvLabel = rowView.findViewById(R.id.tvLabel);

            // The checkbox is an ImageView, so its look is swapped by hand between the checked and
            // blank drawables.
            final ImageView cbRow = rowView.findViewById(R.id.cbRow);

            //Filling info
            Date date = new Date(item*1000);
            // The value is epoch seconds scaled to milliseconds. Setting and reading the calendar
            // returns the same instant, so the formatter's zone decides the printed day.
            Calendar c = new GregorianCalendar(timeZone);
            c.setTime(date);
            tvLabel.setText(dateFormat.format(c.getTime()));

            // Restores the image from the array so a recycled row doesn't show another row's tick.
            cbRow.setImageResource(checkBoxState[position] ? R.drawable.baseline_check_box_black : R.drawable.baseline_check_box_outline_blank_black);
            cbRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!checkBoxState[position]) {
                            checkBoxState[position] = true;
                            // Stores the value, not the position. remove on a List<Long> then goes
                            // by equals, so any Long with the same value is matched.
                            selectedItems.add(items.get(position));
                        } else {
                            checkBoxState[position] = false;
                            selectedItems.remove(items.get(position));
                        }
                        cbRow.setImageResource(checkBoxState[position] ? R.drawable.baseline_check_box_black : R.drawable.baseline_check_box_outline_blank_black);
                    } catch (Exception e) {
                    }
                }
            });
            rowView.setClickable(true);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The length check skips positions past the array sized at construction;
                        // the same toggle then updates the image and the selection.
                        if (checkBoxState.length > position) {
                            checkBoxState[position] = !checkBoxState[position];
                            cbRow.setImageResource(checkBoxState[position] ? R.drawable.baseline_check_box_black : R.drawable.baseline_check_box_outline_blank_black);
                            if (checkBoxState[position])
                                selectedItems.add(items.get(position));
                            else
                                selectedItems.remove(items.get(position));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        return rowView;
    }
}
