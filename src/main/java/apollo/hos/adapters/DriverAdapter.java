/*
 * Lists drivers as RecyclerView rows, each showing the driver's name, rule set name and a status
 * badge, plus a special entry that offers a new login. Each holder reads the current co-driver
 * from MySingleton to label that row. Taps and long presses go to the DriverItemClick listener.
 * animateTo brings the shown list in line with a new one through removals, insertions and moves,
 * while setDriverList swaps the list and rebinds everything.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.RuleSetBL;

import interfaces.DriverItemClick;

import java.util.List;

import modelClasses.Driver;
import modelClasses.RuleSet;

import utils.MySingleton;

/**
 * Keeps the caller's list by reference; animateTo edits it in place.
 */
public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DriverViewHolder> {

    /**
     * May be null; taps and long presses are then ignored.
     */
    private DriverItemClick listener;
    private List<Driver> driverList;

    @Override
    public int getItemCount() { return driverList.size(); }

    @Override
    public void onBindViewHolder(@NonNull DriverViewHolder holder, final int position) {
        holder.bind(driverList.get(position), position, holder);
    }

    @NonNull
    @Override
    public DriverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_drivers, parent, false);
        return new DriverViewHolder(view);
    }

    public DriverAdapter(List<Driver> driverList) {
        this.driverList = driverList;
    }

    private void addItem(int position, Driver model) {
        driverList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Adds each missing driver at its index in the new list, after removals have already run.
     */
    private void applyAndAnimateAdditions(List<Driver> newElementsList) {
        for (int i = 0, count = newElementsList.size(); i < count; i++) {
            final Driver model = newElementsList.get(i);
            if (!driverList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks from the end so each driver ends up at its index in the new list; drivers that are not
     * found are skipped.
     */
    private void applyAndAnimateMovedItems(List<Driver> newElementsList) {
        for (int toPosition = newElementsList.size() - 1; toPosition >= 0; toPosition--) {
            final Driver model = newElementsList.get(toPosition);
            final int fromPosition = driverList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Iterates backward so that removals do not shift the indices still to be visited.
     */
    private void applyAndAnimateRemovals(List<Driver> newElementsList) {
        for (int i = driverList.size() - 1; i >= 0; i--) {
            final Driver model = driverList.get(i);
            if (!newElementsList.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Driver model = driverList.remove(fromPosition);
        driverList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private Driver removeItem(int position) {
        final Driver model = driverList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Same three-step order as the document adapter: removals, additions, then moves, each with
     * its own notify call.
     */
    public void animateTo(List<Driver> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder{
        private final Context context;
        LinearLayout item_container;
        TextView tvName;
        TextView tvSubName;
        TextView tvStatus;
        ImageView ivLogo;
        RelativeLayout rlStatus;
        /**
         * The layout's own logo drawable, captured once so a recycled row that showed the add icon
         * can be given it back.
         */
        private final Drawable defaultLogo;

        public DriverViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            item_container = itemView.findViewById(R.id.item_container);
            tvName = itemView.findViewById(R.id.tvName);
            tvSubName = itemView.findViewById(R.id.tvSubName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            rlStatus = itemView.findViewById(R.id.rlStatus);
            defaultLogo = ivLogo.getDrawable();
        }

        /**
         * A null driver leaves the row as it was last bound.
         */
        public void bind(final Driver driver, final int position, final DriverViewHolder holder) {
            if (driver != null) {
                MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();

                // A HosDriverId of -1 marks the entry used to add a login rather than a real
                // driver.
                if (driver.getHosDriverId() != -1) {
                    tvName.setText(driver.getFirstName() + " " + driver.getLastName());
                    ivLogo.setImageDrawable(defaultLogo);
                    RuleSet ruleSetName = RuleSetBL.getRuleSetName(driver.getRuleSet());
                    // The subtitle is empty when RuleSetBL finds no rule set for the driver's
                    // code.
                    tvSubName.setText(ruleSetName != null? ruleSetName.getRulesetName() : "");
                    // The active flag is tested first, so an active driver who is also the
                    // co-driver shows the active label in green.
                    if(driver.getActive() == 1) {
                        tvStatus.setText(driver.getActive() == 1? context.getString(R.string.text_active) : "");
                        tvStatus.setVisibility(View.VISIBLE);
                        rlStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                    }
                    else if(coDriver != null && coDriver.getHosDriverId() == driver.getHosDriverId()) {
                        tvStatus.setText(context.getString(R.string.text_co_driver));
                        rlStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_off));
                        tvStatus.setVisibility(View.VISIBLE);
                    }
                    else
                        tvStatus.setVisibility(View.GONE);
                }
                else {
                    tvName.setText(context.getString(R.string.login));
                    tvSubName.setText("");
                    tvStatus.setVisibility(View.GONE);
                    ivLogo.setImageResource(R.drawable.baseline_add_black);
                }

                item_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.OnClickItemDriver(driver); //sending item to parent
                    }
                });
                item_container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(listener != null)
                            listener.OnLongClickItemDriver(driver); //sending item to parent
                        // Returning true consumes the long press, so it does not also count as a
                        // tap.
                        return true;
                    }
                });
            }
        }
    }

    public DriverItemClick getListener() { return listener; }

    /**
     * Replaces the list reference and rebinds all rows without move animations.
     */
    public void setDriverList(List<Driver> driverList) {
        this.driverList = driverList;
        notifyDataSetChanged();
    }

    public void setListener(DriverItemClick listener) {
        this.listener = listener;
    }
}
