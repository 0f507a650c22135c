/*
 * RecyclerView adapter for RecordedRuleObject rows, with one item view per entry showing rule id,
 * name, type and a localized date and time. It holds a list reference that updateData replaces as
 * a whole. updateData then notifies the view and reports the new size through OnUpdateListener, so
 * the owner can show a count.
 */
package com.bridania.master.developer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PresenceLogsRecyclerViewAdapter extends RecyclerView.Adapter<PresenceLogsRecyclerViewAdapter.Holder> {

    /**
     * The caller's list object is used as is; updateData swaps in a different reference.
     */
    private List<RecordedRuleObject> entries;
    private Context context;
    private OnUpdateListener updateListener;

    /**
     * updateListener must not be null, because updateData calls it unconditionally.
     */
    public PresenceLogsRecyclerViewAdapter(Context context, List<RecordedRuleObject> entries, OnUpdateListener updateListener) {
        this.entries = entries;
        this.context = context;
        this.updateListener = updateListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params, with attachToRoot false because
        // RecyclerView attaches item views itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View logItem = inflater.inflate(R.layout.developer_view_log_list_item, parent, false);
        Holder holder = new Holder(logItem);

        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RecordedRuleObject rule = entries.get(position);

        // Appending an empty string converts the long id to text for setText.
        holder.ruleID.setText(rule.getRuleId() + "");
        holder.ruleName.setText(rule.getName());
        // Enum toString gives the constant name, e.g. geo rather than its label Geofence.
        holder.ruleType.setText(rule.getType().toString());

        // Format the date
        DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
        // The stored value is multiplied by 1000 because Date takes milliseconds; e.g. 1000
        // becomes 1,000,000 ms, 16 min 40 s after the epoch. The output uses a short date and a
        // medium time in the default locale.
        String dateStr = shortDateFormat.format(new Date(rule.getTimestamp() * 1000));
        holder.ruleDate.setText(dateStr);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Looks up the four text views once per item view so binding does no view searches.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public TextView ruleID;
        public TextView ruleName;
        public TextView ruleType;
        public TextView ruleDate;

        public Holder(View itemView) {
            super(itemView);
            ruleID = (TextView) itemView.findViewById(R.id.developer_view_logs_ruleId_value);
            ruleName = (TextView) itemView.findViewById(R.id.developer_view_logs_ruleName_value);
            ruleType = (TextView) itemView.findViewById(R.id.developer_view_logs_ruleType_value);
            ruleDate = (TextView) itemView.findViewById(R.id.developer_view_logs_ruleTime_value);
        }
    }

    /**
     * Despite its name, the method receives the item count after updateData rather than returning
     * one.
     */
    public interface OnUpdateListener {
        void getItemCount(int count);
    }


    /**
     * Replaces the list reference, redraws every row, then reports the new size; e.g. 12 rows
     * reports 12.
     */
    public void updateData(List<RecordedRuleObject> recordedRuleObjects) {
        this.entries = recordedRuleObjects;
        this.notifyDataSetChanged();

        this.updateListener.getItemCount(getItemCount());
    }


}
