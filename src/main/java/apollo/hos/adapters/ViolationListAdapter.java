/*
 * Feeds a ListView of Violation records, one row each, showing the violation text, when it
 * happened in the driver's time zone, and a country flag with the name of the rule set involved.
 * The rule set is looked up by id through RuleSetBL, and the result is used for both the flag and
 * the name. Rows alternate between two ripple backgrounds by position.
 */
package apollo.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.RuleSetBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.RuleSet;
import modelClasses.Violation;

import utils.Utils;

public class ViolationListAdapter extends BaseAdapter{

    private AppCompatActivity context;
    private List<Violation> items;

    /**
     * Uses a 12-hour time with an AM/PM marker and the zone name; the constructor sets the zone to
     * the driver's.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);


    public ViolationListAdapter(AppCompatActivity context, List<Violation> items, Driver driver) {
        this.context = context;
        this.items = items;
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null){
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.list_item_violation, parent, false);
        }

        // Rows are recycled, so the even/odd background is set again on every call.
        if (position % 2 == 0)
            row.setBackground(row.getResources().getDrawable(R.drawable.ripple));
        else
            row.setBackground(row.getResources().getDrawable(R.drawable.ripple_different_color));

        Violation item = items.get(position);
        if (item != null){

            TextView tvStartTime = (TextView) row.findViewById(R.id.tvStartTime);
            // Despite the view names, the view with id textView2 receives the formatted date and
            // tvStartTime receives the violation text.
            TextView tvEndTime = (TextView) row.findViewById(R.id.textView2);
            LinearLayout llRuleSet = (LinearLayout) row.findViewById(R.id.llRuleSet);
            ImageView ivFlag = (ImageView) row.findViewById(R.id.ivFlag);
            TextView tvNameRuleSet = (TextView) row.findViewById(R.id.tvNameRuleSet);

            // The lookup can return null. Id 8 is checked before the lookup result is used. A null
            // result, or a rule set that Utils.isCanada rejects, falls back to the USA flag.
            RuleSet ruleSet = RuleSetBL.getRuleSetName(item.getHosRuleSetId());
            // Rule set 8 is the Mexican one
            if (item.getHosRuleSetId() == 8) {
                ivFlag.setImageResource(R.drawable.mexico);
            }
            else if (ruleSet != null && Utils.isCanada(ruleSet.getRulesetId())) {
                ivFlag.setImageResource(R.drawable.canada);
            }
            else {
                ivFlag.setImageResource(R.drawable.usa);
            }

            // When ruleSet is null the name view is cleared, so a recycled row keeps no earlier
            // text.
            if(ruleSet != null){
                tvNameRuleSet.setText(ruleSet.getRulesetName() != null ? ruleSet.getRulesetName() : "");
            } else {
                tvNameRuleSet.setText("");
            }

            // The violation timestamp is in seconds and is scaled to milliseconds for Date.
            String date = dateFormat.format(new Date(item.getViolationTimestamp() * 1000));

            tvStartTime.setText(item.getViolation());
            tvEndTime.setText(date);
        }

        return row;
    }

}
