/*
 * Shows batch rows in a ListView and narrows them by name. getView binds the models in items to
 * custom_batch_list rows, reusing views through ViewHolder. The first filter run copies items into
 * allItems. Each search then builds a new list from allItems, and publishResults swaps it into
 * items and refreshes.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.talenteducation.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Row adapter for batches, filterable by name. items is shown, and allItems keeps the full
 * copy that searches run against.
 */
public class BatchListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    /**
     * The list currently displayed; the filter replaces it with allItems or a filtered list.
     */
    public ArrayList<BatchListModel> items;
    /**
     * Null until the first filter run; it is then filled once from items and not refreshed
     * afterwards.
     */
    public ArrayList<BatchListModel> allItems;

    public BatchListViewAdapter(Activity activity, ArrayList<BatchListModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position, so a caller cannot get
        // a model back through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<BatchListModel> filteredArrList = new ArrayList<BatchListModel>();

                // The copy is made lazily, so it captures whatever items holds when the first
                // search runs.
                if (allItems == null) {
                    allItems = new ArrayList<>(items); // saves the original data
                }

                // A null or empty query restores allItems itself, not a copy, as the displayed
                // list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    String query = constraint.toString().toLowerCase(Locale.getDefault());
                    for (BatchListModel model : allItems) {
                        String name = model.getBatchName();
                        // A null name never matches. Both sides are lowercased in the default
                        // locale, so "mor" matches "Morning Batch".
                        if (name != null && name.toLowerCase(Locale.getDefault()).contains(query)) {
                            filteredArrList.add(model);
                        }
                    }
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so items is replaced and
                // notifyDataSetChanged is called there.
                items = (ArrayList<BatchListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder {
        public TextView batchId, batchName, batchTime;

        private ViewHolder() {}
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is given; its holder is cached in the
        // view's tag, so a reused row skips the findViewById lookups.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_batch_list, null);
            holder = new ViewHolder();
            holder.batchId = (TextView) convertView.findViewById(R.id.batchIdTextView);
            holder.batchName = (TextView) convertView.findViewById(R.id.batchNameTextView);
            holder.batchTime = (TextView) convertView.findViewById(R.id.batchTimeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BatchListModel model = items.get(i);
        // The batch screens read the raw id and name back from these views.
        holder.batchId.setText(model.getBatchID());
        holder.batchName.setText(model.getBatchName());
        // Teacher rows pass "" for time, which leaves this view blank; the status has no view at
        // all.
        holder.batchTime.setText(model.getBatchTime());

        return convertView;
    }
}
