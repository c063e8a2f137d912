package utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import modelClasses.RuleSet;

/**
 * Spinner adapter of rule sets: shows each rule set's name and gives its id as the item id.
 */
public class RuleSetSpinner extends ArrayAdapter<RuleSet> {

    private final List<RuleSet> ruleSets;

    public RuleSetSpinner(Context context, List<RuleSet> ruleSets) {
        super(context, android.R.layout.simple_spinner_item, ruleSets);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.ruleSets = ruleSets;
    }

    @Override
    public long getItemId(int position) {
        return ruleSets.get(position).getRulesetId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
