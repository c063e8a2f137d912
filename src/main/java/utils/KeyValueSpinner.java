package utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter of KeyValue items: shows each value and gives its id as the item id.
 */
public class KeyValueSpinner extends ArrayAdapter<KeyValue> {

    private final List<KeyValue> items;

    public KeyValueSpinner(Context context, List<KeyValue> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * -1 when no item has this id.
     */
    public int getIndexById(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexByValue(String value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue() != null && items.get(i).getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexByValue2(String value2) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue2() != null && items.get(i).getValue2().equals(value2)) {
                return i;
            }
        }
        return -1;
    }
}
