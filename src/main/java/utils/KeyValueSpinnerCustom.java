/*
 * Spinner adapter over a list of Exemption objects. The closed spinner shows only an item's short
 * name. The dropdown rows also show its description when that is non-empty. Item ids are exemption
 * ids, and the lookup helpers convert between list positions and those ids or short names. The
 * list reference is kept as passed and observers are ignored, so the adapter sends no change
 * notice when the list changes.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import apollo.hos.R;

import java.util.List;

import modelClasses.exemption.Exemption;

@SuppressLint("ViewHolder")
public class KeyValueSpinnerCustom implements SpinnerAdapter {

    Context context;
    List<Exemption> items;

    public KeyValueSpinnerCustom(Context context, List<Exemption> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) { }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) { }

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
        return items.get(position).getExemptionId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not used, so each displayed row
        // is its own view.
        @SuppressLint("ViewHolder") View row = inflater.inflate(R.layout.item_spinner, null);

        TextView mtvShortName = row.findViewById(R.id.tvShortName);
        TextView mtvDescription = row.findViewById(R.id.tvDescription);

        Exemption current = items.get(position);
        // A null item leaves the row as inflated, with no text set.
        if (current != null) {
            mtvShortName.setText(current.getShortName());
            mtvDescription.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("ViewHolder") View row = inflater.inflate(R.layout.item_spinner, null);

        TextView mtvShortName = row.findViewById(R.id.tvShortName);
        TextView mtvDescription = row.findViewById(R.id.tvDescription);

        Exemption current = items.get(position);
        if (current != null) {
            mtvShortName.setText(current.getShortName());
            // A null or empty description hides the second line, so the row shrinks to the short
            // name alone.
            if(current.getDescription() != null && current.getDescription().length() > 0){
                mtvDescription.setVisibility(View.VISIBLE);
                mtvDescription.setText(current.getDescription());
            }else{
                mtvDescription.setVisibility(View.GONE);
            }
        }

        return row;
    }

    public int getIdFromIndex(int index){
        return items.get(index).getExemptionId();
    }

    /**
     * Linear scan that returns the first position whose exemption id matches, or -1. For example,
     * ids [5, 9] give 1 for 9 and -1 for 7.
     */
    public int getIndexById(int id){
        for (int i = 0; i < items.size(); i++){
            if (items.get(i).getExemptionId() == id){
                return i;
            }
        }
        return -1;
    }

    public int getIndexByValue(String value){
        for (int i = 0; i < items.size(); i++){
            // Exact, case-sensitive match on short name. Every item before the match must have a
            // non-null short name, since equals is called on it.
            if(items.get(i).getShortName().equals(value)){
                return i;
            }
        }
        return -1;
    }

}
