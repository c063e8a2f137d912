/*
 * Shows events next to their carrier-proposed versions so the user can tick the ones to act on.
 * Each row renders the event's status, start time, location and remark. For duty-status and
 * allowed-condition events it also fills a card from the entry at the same index in the second
 * list. A colored badge marks add, delete or edit event types. Tick state lives in a boolean array
 * sized once at construction, and ticked positions are gathered in a list read back through
 * getSelectedItems.
 */
package apollo.hos.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.event.Event;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;

public class CarrierEditListAdapter extends BaseAdapter {
    private final AppCompatActivity context;
    private List<Event> items;
    /**
     * Paired with items by index: entry i is the carrier version of items entry i, read only for
     * duty-status and allowed-condition rows.
     */
    private List<Event> carrierItems;
    /**
     * Fixed length taken from items at construction, so it covers only the positions that existed
     * then.
     */
    private boolean[] checkBoxState;
    /**
     * Holds positions, not events, in the order they were ticked.
     */
    private List<Integer> selectedItems;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    @Override
    public Event getItem(int i) {
        return items.get(i);
    }

    public CarrierEditListAdapter(AppCompatActivity context, List<Event> items, List<Event> carrierItems, TimeZone timeZone) {
        this.context = context;
        this.items = items;
        this.carrierItems = carrierItems;
        this.checkBoxState = new boolean[items.size()];
        // Applied once here, so every row of this list prints times in the given zone instead of
        // the device default.
        dateFormat.setTimeZone(timeZone);
        this.selectedItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list, so later ticks keep changing what the caller holds.
     */
    public List<Integer> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception while binding makes this method return null instead of a row.
        try {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.list_item_carrier_edit, parent, false);
            }

            // Set on every bind because recycled rows keep their previous background.
            if (position % 2 == 0) {
                rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple));
            }
            else
                rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple_different_color));

            if (items != null && position < items.size()) {
                final Event item = getItem(position);
                final CheckBox cbRow = rowView.findViewById(R.id.cbRow);

                TextView tvStatus = rowView.findViewById(R.id.tvStatus);
                TextView tvStartTime = rowView.findViewById(R.id.tvStartTime);
                TextView tvRemark = rowView.findViewById(R.id.tvRemark);
                TextView tvLocation = rowView.findViewById(R.id.tvLocation);

                TextView tvStatusNew = rowView.findViewById(R.id.tvStatusNew);
                TextView tvStartTimeNew = rowView.findViewById(R.id.tvStartTimeNew);
                TextView tvRemarkNew = rowView.findViewById(R.id.tvRemarkNew);
                TextView tvLocationNew = rowView.findViewById(R.id.tvLocationNew);

                LinearLayout llBackgroundStatus = rowView.findViewById(R.id.llBackgroundStatus);
                ImageView ivImageStatus = rowView.findViewById(R.id.ivImageStatus);

                LinearLayout llCarrierCard = rowView.findViewById(R.id.llCarrierCard);

                //Filling info
                String startTime = dateFormat.format(new Date(item.getTimestamp() * 1000L));
                tvStatus.setText(EventBL.GetNewDutyStatus(item));
                // startTime was built from the event timestamp in seconds times 1000L; the long
                // literal keeps the product in long arithmetic, e.g. 1,000 seconds becomes
                // 1,000,000 ms.
                tvStartTime.setText(startTime);
                // Falls back to "city, state" when the description is empty; with an empty
                // description, city X and state Y, the row reads "X, Y".
                String location = item.getDriverLocationDesc().length() > 0 ? item.getDriverLocationDesc() : String.format("%s, %s", item.getCity(), item.getState());
                tvLocation.setText(location);
                tvRemark.setText(item.getRemark());

                //Carrier card
                if (item.getEventType() == EventType.DUTY_STATUS.ordinal() || item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                    // Reads the carrier list at the same position, so for these event types that
                    // list needs at least position + 1 entries.
                    Event carrierItem = carrierItems.get(position);
                    String startCarrierTime = dateFormat.format(new Date(carrierItem.getTimestamp() * 1000L));
                    tvStatusNew.setText(EventBL.GetNewDutyStatus(carrierItem));
                    tvStartTimeNew.setText(startCarrierTime);
                    String locationCarrier = carrierItem.getDriverLocationDesc().length() > 0 ? carrierItem.getDriverLocationDesc() : String.format("%s, %s", carrierItem.getCity(), carrierItem.getState());
                    tvLocationNew.setText(locationCarrier);
                    tvRemarkNew.setText(carrierItem.getRemark());
                    llCarrierCard.setVisibility(View.VISIBLE);
                } else {
                    // Hidden explicitly so a recycled row that showed a card doesn't keep it for
                    // other event types.
                    llCarrierCard.setVisibility(View.GONE);
                }

                // Reset to visible first because a recycled row may have been hidden by the last
                // branch below.
                llBackgroundStatus.setVisibility(View.VISIBLE);
                // Action values are tested before the plain event-type ordinals, so a value
                // matching both gets the add or delete badge and never the edit one.
                if (item.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() || item.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()
                    || item.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()
                    || item.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                    || item.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()){
                    llBackgroundStatus.setBackgroundColor(Color.rgb(159, 221, 109));
                    ivImageStatus.setImageResource(R.drawable.add_circle_outline_white);
                } else if (item.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() || item.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()
                        || item.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()){
                    llBackgroundStatus.setBackgroundColor(Color.rgb(255, 136, 136));
                    ivImageStatus.setImageResource(R.drawable.baseline_delete_white);
                } else if(item.getEventType() == EventType.DUTY_STATUS.ordinal() || item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()){
                    llBackgroundStatus.setBackgroundColor(Color.rgb(0, 175, 255));
                    ivImageStatus.setImageResource(R.drawable.baseline_create_white);
                }else{
                    // Any other event type shows no badge.
                    llBackgroundStatus.setVisibility(View.GONE);
                }

                // Restores the tick from the array so a recycled row doesn't carry the previous
                // row's check mark.
                cbRow.setChecked(checkBoxState[position]);
                // A new listener replaces the old one on each bind and captures this row's final
                // position. A tap reads the state the checkbox has already switched to and copies
                // it into the array and the selection list.
                cbRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (((CheckBox) view).isChecked()) {
                                checkBoxState[position] = true;
                                selectedItems.add(position);
                            } else {
                                checkBoxState[position] = false;
                                // Integer.valueOf makes remove drop the matching value rather than
                                // the element at that index. For example, with [5, 2], removing 2
                                // this way leaves [5], while remove(2) by index would be out of
                                // range.
                                selectedItems.remove(Integer.valueOf(position));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                rowView.setClickable(true);
                // A tap on the row itself flips the stored state and pushes it to the checkbox.
                // The length check skips positions beyond the array sized at construction.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (checkBoxState.length > position) {
                                checkBoxState[position] = !checkBoxState[position];
                                cbRow.setChecked(checkBoxState[position]);
                                if (checkBoxState[position])
                                    selectedItems.add(position);
                                else
                                    selectedItems.remove(Integer.valueOf(position));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            return rowView;

        } catch (Exception e) {
            return null;
        }
    }
}
