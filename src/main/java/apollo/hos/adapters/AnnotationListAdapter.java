/*
 * Fills a list view with one row per event, showing only the event's remark on a background that
 * alternates by row parity. The list is held by reference, so row count and content follow
 * whatever that list holds when the view asks for rows.
 */
package apollo.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import java.util.List;

import modelClasses.event.Event;

public class AnnotationListAdapter extends BaseAdapter {
    private final AppCompatActivity context;
    private List<Event> items;

    public AnnotationListAdapter(AppCompatActivity context, List<Event> items) {
        this.context = context;
        this.items = items;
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
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Reuses a recycled row when the list hands one in; otherwise inflates the annotation
        // layout unattached, because the list view attaches it itself.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_annotation, parent, false);
        }

        // Set on every bind because a recycled row keeps its old background; e.g. rows 0 and 2 get
        // the first ripple, row 1 the other.
        if (position % 2 == 0)
            rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple));
        else
            rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple_different_color));

        Event item = items.get(position);
        // A null entry skips text binding, so the row shows whatever text the reused or freshly
        // inflated view already holds.
        if (item != null ) {
            TextView tvText = rowView.findViewById(R.id.tvText);
            tvText.setText(item.getRemark());
        }

        return rowView;
    }
}
